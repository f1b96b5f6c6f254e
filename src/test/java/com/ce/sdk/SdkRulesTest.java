/*
 * Checks SDK rules through services built directly with Robolectric. It covers how server errors
 * reach listeners as IncentivioException, and that an expired token is refused until firing a
 * scheduled alarm replaces it. It also covers how catalogs and error texts are cached by checksum
 * and rewritten only when the stored checksum differs. The cache tests edit the ORMLite tables and
 * stored checksums between calls to show when a fetch rewrites them. Heard keeps the latest result
 * and error, and assertError checks three fields of an error.
 */
package com.ce.sdk;

import android.app.AlarmManager;
import android.content.Context;

import com.ce.android.base.app.AppHost;
import com.ce.android.base.app.AppTest;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.language.RetrieveMessageIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings jobs rest on, through the SDK's services against the API server. */
public class SdkRulesTest extends AppTest {

	@Test
	public void serverErrorHeadersReachTheListenerAsIncentivioException() throws Exception {
		Heard heard = new Heard();
		UserManagementService users = Robolectric.buildService(UserManagementService.class).create().get();
		users.setUserManagementListener(heard);
		// No one is signed in yet, so the account request fails with both its code and its
		// description equal to unauthorized.
		users.getUserAccountDetails();
		AppHost.settle();
		assertError(heard.error, "unauthorized", "unauthorized");

		signIn("jane@example.com", "Passw0rd");
		UpdatePasswordService passwords = Robolectric.buildService(UpdatePasswordService.class).create().get();
		// The same Heard is reused, so its error is overwritten by the password call.
		passwords.setUpdatePasswordListener(heard);
		// The first argument is a wrong current password, so the server refuses with
		// INVALID_OLD_PASSWORD.
		passwords.updatePassword(new UpdatePasswordRequest("NotMyPassw0rd", "N3wPassw0rd"));
		AppHost.settle();
		assertError(heard.error, "INVALID_OLD_PASSWORD", "The current password is not correct");
	}

	@Test
	public void expiredTokenIsRefusedAndTheRefreshedOneWorks() throws Exception {
		signIn("sam@example.com", "Passw0rd");
		String expired = SDKContext.getContextInstance().getAccessToken();
		// The token is captured before it is expired, so the refresh can later be shown by
		// comparing against it.
		AppHost.expireAccessTokens();
		Heard heard = new Heard();
		UserManagementService users = Robolectric.buildService(UserManagementService.class).create().get();
		users.setUserManagementListener(heard);
		users.getUserAccountDetails();
		AppHost.settle();
		assertError(heard.error, "invalid_token", "invalid_token");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// The refresh is driven by firing the next scheduled alarm; afterwards the token in
		// SDKContext must differ from the expired one.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppHost.settle();
		assertNotEquals(expired, SDKContext.getContextInstance().getAccessToken());
		// Clearing the error first means the assertNull below covers only the retried call.
		heard.error = null;
		users.getUserAccountDetails();
		AppHost.settle();
		assertNull(heard.error);
		assertEquals("sam@example.com", ((UserDetailsResponse) heard.result).getEmail());
	}

	@Test
	public void catalogCacheIsRewrittenOnlyForANewChecksum() throws Exception {
		Heard heard = new Heard();
		CatalogRetrievalService catalogs = Robolectric.buildService(CatalogRetrievalService.class).create().get();
		catalogs.setCatalogRetrievalListener(heard);
		catalogs.getCacheCatalogs("S1");
		AppHost.settle();
		assertEquals(2, ((CatalogResponse[]) heard.result).length);

		DatabaseHelper db = DatabaseHelper.getDbHelper(RuntimeEnvironment.getApplication());
		Dao<CacheCatalogs, Long> rows = db.getCatalogDao();
		// Only the catalog rows are deleted and the store's stored checksum stays, so the next
		// fetch, with an unchanged checksum, leaves the table empty and returns 0 catalogs instead
		// of 2.
		rows.deleteBuilder().delete();
		catalogs.getCacheCatalogs("S1");
		AppHost.settle();
		assertEquals(0, ((CatalogResponse[]) heard.result).length);

		UpdateBuilder<CacheStoreCatalogs, Long> update = db.getDao().updateBuilder();
		// Changing S1's stored checksum makes it differ from the server's, so the fetch rewrites
		// the cache and returns both catalogs again.
		update.updateColumnValue("checksum", "an older checksum").where().eq("storeId", "S1");
		update.update();
		catalogs.getCacheCatalogs("S1");
		AppHost.settle();
		assertEquals(2, ((CatalogResponse[]) heard.result).length);
	}

	@Test
	public void aStoreWithNoCachedCatalogsGetsNoneOfAnotherStores() throws Exception {
		CatalogRetrievalService catalogs = Robolectric.buildService(CatalogRetrievalService.class).create().get();
		catalogs.setCatalogRetrievalListener(new Heard());
		catalogs.getCacheCatalogs("S1");
		AppHost.settle();
		DatabaseHelper db = DatabaseHelper.getDbHelper(RuntimeEnvironment.getApplication());
		assertEquals(2, db.getStoreCatalogs("S1").length);
		// S2 was never fetched, so its lookup must come back empty rather than with S1's two
		// catalogs.
		assertEquals(0, db.getStoreCatalogs("S2").length);
	}

	@Test
	public void theDefaultStoreGetsNoneOfThePreviousStoresCatalogs() throws Exception {
		Heard heard = new Heard();
		CatalogRetrievalService catalogs = Robolectric.buildService(CatalogRetrievalService.class).create().get();
		catalogs.setCatalogRetrievalListener(heard);
		catalogs.getCacheCatalogs("S2");
		AppHost.settle();
		// A null store id follows the S2 fetch, and no catalog in the result may be C-LUNCH; the
		// loop also passes on an empty result.
		catalogs.getCacheCatalogs(null);
		AppHost.settle();
		for (CatalogResponse catalog : (CatalogResponse[]) heard.result) {
			assertNotEquals("C-LUNCH", catalog.getCatalogId());
		}
	}

	@Test
	public void errorTextCacheIsRewrittenOnlyForANewChecksum() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		RetrieveMessageService texts = Robolectric.buildService(RetrieveMessageService.class).create().get();
		texts.setRetrieveMessageListener(new Heard());
		texts.retrieveErrorMessages();
		AppHost.settle();
		Dao<ErrorMessages, Long> rows = ErrorMessageDb.getErrorMessageDb(app).getErrorMessagesDao();
		long stored = rows.countOf();
		// The first fetch stores some rows, and their count is kept to compare against after the
		// rewrite.
		assertNotEquals(0, stored);

		rows.deleteBuilder().delete();
		texts.retrieveErrorMessages();
		AppHost.settle();
		rows = ErrorMessageDb.getErrorMessageDb(app).getErrorMessagesDao();
		assertEquals(0, rows.countOf());

		// The checksum lives in a SharedPreferences file and under a key both named CHECKSUM_KEY;
		// commit writes it synchronously, before the next fetch runs.
		app.getSharedPreferences(RetrieveMessageIntentService.CHECKSUM_KEY, 0).edit()
				.putString(RetrieveMessageIntentService.CHECKSUM_KEY, "an older checksum").commit();
		texts.retrieveErrorMessages();
		AppHost.settle();
		// With the older checksum the fetch rewrites the table, bringing it back to the same count
		// as the first fetch.
		assertEquals(stored, ErrorMessageDb.getErrorMessageDb(app).getErrorMessagesDao().countOf());
	}

	@Test
	public void errorTextsCutShortInTransitAreFetchedAgain() throws Exception {
		// The current checksum is taken from the real server's reply header to a request with an
		// empty checksum.
		String sum = call("GET", "/appdisplaymessage/" + SDKContext.getContextInstance().getClientId() + "?checksum=", null, null, null)
				.getHeaderField("incentivio-message-checksum");
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer cutShort = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cutShort.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("incentivio-message-checksum", sum);
			// This server sends the current checksum with a body of just four bytes, so the reply
			// claims to be up to date while its content is cut short.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("H4sI".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		cutShort.start();
		String baseUrl = SDKContext.getContextInstance().getBaseUrl();
		SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:" + cutShort.getAddress().getPort());
		Heard heard = new Heard();
		RetrieveMessageService texts = Robolectric.buildService(RetrieveMessageService.class).create().get();
		texts.setRetrieveMessageListener(heard);
		texts.retrieveErrorMessages();
		AppHost.settle();
		// The server is stopped and the base URL restored before the assert, so a failing assert
		// does not leave later calls aimed at the stopped server.
		cutShort.stop(0);
		SDKContext.getContextInstance().setBaseUrl(baseUrl);
		assertNotNull(heard.error);

		texts.retrieveErrorMessages();
		AppHost.settle();
		// Fetching again from the real server stores rows, even though the failed reply carried
		// the current checksum.
		assertNotEquals(0, ErrorMessageDb.getErrorMessageDb(RuntimeEnvironment.getApplication()).getErrorMessagesDao().countOf());
	}

	private static void assertError(IncentivioException error, String code, String message) {
		// Server errors arrive with the status code INCENTIVIO_REST_CLIENT_EXCEPTION, with the
		// server's code in the error message and its text in the description.
		assertEquals(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, error.getStatusCode());
		assertEquals(code, error.getErrorMessage());
		assertEquals(message, error.getErrorDescription());
	}

	/** Keeps what the SDK's services hand their listeners. */
	private static class Heard implements UserManagementListener, UpdatePasswordListener, CatalogRetrievalListener,
			RetrieveMessageListener {
		/**
		 * Holds whichever success came last, with its type set by the callback:
		 * UserDetailsResponse, UpdateUserDetailsResponse, a CatalogResponse array, or true for
		 * error texts.
		 */
		Object result;
		IncentivioException error;

		public void onGetUserDetailsSuccess(UserDetailsResponse response) {
			result = response;
		}

		public void onGetUserDetailsError(IncentivioException e) {
			error = e;
		}

		public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
			result = response;
		}

		public void onUpdateUserDetailsError(IncentivioException e) {
			error = e;
		}

		public void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse response) {
			result = response;
		}

		public void onUpdatePasswordServiceError(IncentivioException e) {
			error = e;
		}

		public void onSuccess(CatalogResponse[] response) {
			result = response;
		}

		public void onError(IncentivioException e) {
			error = e;
		}

		public void onMessageRetrieveSuccess() {
			result = true;
		}

		public void onMessageRetrieveError(IncentivioException e) {
			error = e;
		}
	}
}
