package com.ce.android.base.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.CustomFontAssetsManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.database.ErrorMessageDb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the app runs from its manifest's brand application against the API server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public abstract class AppTest {

	/** A brand with a push sender id, so that signed-in devices register with the server. */
	public static class PushApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public String getGcmSenderID() {
					return "400000000001";
				}
			};
		}
	}

	/** A brand whose app opens on its home screen, for a guest: the HOME_SCREEN_FIRST login flow. */
	public static class HomeScreenFirstApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public LoginFlow getLoginFlow() {
					return LoginFlow.HOME_SCREEN_FIRST;
				}
			};
		}
	}

	@Before
	public void startHost() throws Exception {
		// The app and the server run in a zone where it is now noon, so that a store's hours leave ordering slots
		// (ASAP needs its processing time before the store closes at 23:59:59) whatever the hour of the run.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
		AppHost.server();
		AppHost.install();
		AppHost.settle();
	}

	/**
	 * A test's process ends with it: the singletons that Robolectric does not reset (the support library's
	 * LocalBroadcastManager, ORMLite's shared helper, the SDK's and the app's) start anew in the next test, as in a new
	 * process, so that no earlier screen's receivers, listeners, session or database reach it.
	 */
	@After
	public void endProcess() throws Exception {
		drop(LocalBroadcastManager.class, "mInstance");
		SDKContext.getContextInstance().clearAuthenticationSession();
		drop(ServiceConnectionsHolder.class, "instance");
		drop(OrderManager.class, "orderManagerInstance");
		drop(LocationUtil.class, "locationUtilInstance");
		drop(CustomFontAssetsManager.class, "instance");
		drop(DatabaseHelper.class, "dbHelper");
		drop(ErrorMessageDb.class, "errorMessageDb");
		OpenHelperManager.setHelper(null);
	}

	private static void drop(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Signs in on the app's sign-in screen; the screen it opened next is at {@link #next(Activity)}. */
	public static Activity signIn(String email, String password) throws Exception {
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.sign_in_button).performClick();
		AppHost.settle();
		return activity;
	}

	/** Opens, as Android would, the next activity started by name (requests such as permissions pass); null when none. */
	public static Activity next(Activity from) throws Exception {
		ActivityController<? extends Activity> next = launch(from);
		return next == null ? null : next.get();
	}

	/** Like {@link #next(Activity)}, keeping the activity's controller (to pause, stop or resume it). */
	public static ActivityController<? extends Activity> launch(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
		AppHost.settle();
		return next;
	}

	/** Taps the main screen's drawer item that has a caption. */
	public static void clickDrawerItem(Activity main, String caption) throws Exception {
		ListView drawer = main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (caption.equals(drawer.getAdapter().getItem(i))) {
				drawer.performItemClick(null, i, i);
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No drawer item " + caption);
	}

	/** Taps a button of the dialog shown last. */
	public static void clickDialog(int id) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		AppHost.settle();
	}

	/** Lays an activity's window out 720 pixels wide and as tall as asked (tall, every row of its lists is shown). */
	public static View layOut(Activity activity, int height) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, height);
		return root;
	}

	/** Signs up a new account on the API server, for a test that changes what an account holds; gives its e-mail. */
	public static String freshAccount() throws Exception {
		String email = "new" + System.nanoTime() + "@example.com";
		api(null, "POST", "/useraccounts", "{\"email\":\"" + email + "\",\"password\":\"Passw0rd\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
		return email;
	}

	/** Calls the API server as an account's own client would (as a guest for no e-mail); gives its 2xx answer. */
	public static String api(String email, String method, String path, String json) throws Exception {
		String auth = null;
		if (email != null) {
			auth = "Bearer " + answer(call("POST", "/oauth/token", "Basic " + Base64.getEncoder().encodeToString(
					"base-app:base-app-secret".getBytes(StandardCharsets.UTF_8)), "application/x-www-form-urlencoded",
					"grant_type=password&username=" + email + "&password=Passw0rd"))
					.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
		}
		return answer(call(method, path, auth, "application/json", json));
	}

	/** Sends a call to the API server as the app's client; its answer is read from the connection. */
	public static HttpURLConnection call(String method, String path, String auth, String type, String body) throws Exception {
		AppHost.server();
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("brand.baseUrl")
				+ "/incentivio-mobile-api" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("CLIENT-ID", "base-app");
		if (auth != null) {
			c.setRequestProperty("Authorization", auth);
		}
		if (body != null) {
			c.setRequestProperty("Content-Type", type);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	private static String answer(HttpURLConnection c) throws Exception {
		assertEquals(c.getURL().getPath(), 200, c.getResponseCode() / 100 * 100);
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** The texts of the shown text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
