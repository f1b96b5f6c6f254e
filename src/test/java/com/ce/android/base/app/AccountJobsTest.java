/*
 * Robolectric tests that drive the app's account screens end to end: they type into fields, click
 * views, call AppHost.settle after each action, then check field errors, toasts, dialogs, the next
 * started activity and the authentication session. Several tests also query the API server
 * directly through api to confirm the server-side effect, such as a revoked token answering 401 or
 * a removed device answering 404. Two nested BrandApplication subclasses each change a few brand
 * properties and are chosen per test with @Config.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.activity.AuthenticationActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.brand.IBrandProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: start flows, sign in, session refresh, sign up, password reset, terms, sign out, app compatibility. */
public class AccountJobsTest extends AppTest {

	private static final String PASSWORD = "Passw0rd";

	/** A brand that opens on the home screen, with bottom tabs. */
	public static class HomeFirstApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// Anonymous Brand subclass that overrides only the login flow and bottom tabs; every
			// other property keeps Brand's value.
			return new Brand() {
				@Override
				public LoginFlow getLoginFlow() {
					return LoginFlow.HOME_SCREEN_FIRST;
				}

				@Override
				public boolean isBottomTabMenuEnabled() {
					return true;
				}
			};
		}
	}

	/** A brand whose sign-up asks for an access code. */
	public static class AccessCodeApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public boolean isSignUpAccessCodeRequired() {
					return true;
				}
			};
		}
	}

	@Test
	public void defaultStartWithRememberedCredentialsSignsInByItself() throws Exception {
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		type(signIn, R.id.email, "jane@example.com");
		type(signIn, R.id.password, PASSWORD);
		click(signIn, R.id.rememberMe);
		click(signIn, R.id.sign_in_button);
		assertTrue(next(signIn) instanceof MainActivity);
		String firstToken = token();

		// Because remember me was ticked above, a fresh start forwards to SignInActivity, which
		// prefills the stored email and signs in without any click.
		Activity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
		AppHost.settle();
		Activity autoSignIn = next(starter);
		assertTrue(autoSignIn instanceof SignInActivity);
		assertEquals("jane@example.com", text(autoSignIn, R.id.email));
		assertTrue(next(autoSignIn) instanceof MainActivity);
		// The automatic sign-in opened a new session, so its access token differs from the one
		// taken after the manual sign-in.
		assertNotEquals(firstToken, token());
	}

	@Test
	@Config(application = HomeFirstApp.class)
	public void homeScreenFirstLetsAGuestSignUpAndBeSignedIn() throws Exception {
		// With HOME_SCREEN_FIRST the app lands on MainActivity unsigned, and the drawer offers
		// Sign in rather than Sign out.
		Activity main = next(Robolectric.buildActivity(StarterActivity.class).setup().get());
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
		assertTrue(drawerCaptions(main).contains(main.getString(R.string.navigation_drawer_item_sign_in_text)));
		// Button one of the vertical dialog opens AuthenticationActivity in sign-up mode, as the
		// AUTHENTICATION_KEY extra shows.
		clickDialog(R.id.custom_dialog_vertical_layout_button_one);
		Activity auth = next(main);
		assertTrue(auth instanceof AuthenticationActivity);
		assertEquals("SIGN_UP", auth.getIntent().getStringExtra("AUTHENTICATION_KEY"));

		fillSignUp(auth, uniqueEmail());
		click(auth, R.id.sighUpButton);
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// Robolectric does not deliver activity results by itself, so the sign-up result is handed
		// to MainActivity here before the drawer is checked for Sign out.
		shadowOf(main).receiveResult(auth.getIntent(), Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		AppHost.settle();
		assertTrue(drawerCaptions(main).contains(main.getString(R.string.navigation_drawer_item_sign_out_text)));
	}

	@Test
	public void signInOpensHomeAndRefusesAnEmptyFieldABadPasswordOrAnUnverifiedAccount() throws Exception {
		Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		type(screen, R.id.email, "jane@example.com");
		click(screen, R.id.sign_in_button);
		// With the password empty, the field is marked and no toast has appeared yet.
		assertEquals(screen.getString(R.string.sign_up_password_label_error), error(screen, R.id.password));
		assertNull(ShadowToast.getLatestToast());

		type(screen, R.id.password, "Wrong0ne");
		click(screen, R.id.sign_in_button);
		assertEquals(screen.getString(R.string.message_login_failed), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.email, "pending@example.com");
		type(screen, R.id.password, PASSWORD);
		click(screen, R.id.sign_in_button);
		assertEquals(screen.getString(R.string.message_account_not_verified), ShadowToast.getTextOfLatestToast());
		assertNull(next(screen));

		type(screen, R.id.email, "jane@example.com");
		type(screen, R.id.password, PASSWORD);
		click(screen, R.id.sign_in_button);
		Activity main = next(screen);
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
		// GET /useraccounts answering 200 shows the session's token is live on the server.
		assertEquals(200, api("GET", "/useraccounts", token()));
	}

	@Test
	public void theRefreshAlarmRenewsTheSessionAndAFailedRefreshEndsIt() throws Exception {
		next(signIn("sam@example.com", PASSWORD));
		String first = token();
		// Fires the scheduled session-refresh alarm; the session must then hold a new token that
		// the server also accepts.
		fireRefreshAlarm();
		String renewed = token();
		assertNotEquals(first, renewed);
		assertEquals(200, api("GET", "/useraccounts", renewed));

		// Logging out on the server invalidates the token, so the next refresh fails and the app
		// drops its session to null.
		assertEquals(200, api("GET", "/oauth/logout", renewed));
		fireRefreshAlarm();
		assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
	}

	@Test
	public void signUpRefusesAnIncompleteFormShowsTheServerErrorAndCreatesTheAccount() throws Exception {
		Activity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
		clickText(starter, starter.getString(R.string.starting_page_sign_up_button_text));
		Activity screen = next(starter);
		assertTrue(screen instanceof SignUpActivity);

		fillSignUp(screen, "jane@example.com");
		// fillSignUp already ticked the terms box, so this click unticks it; with both names blank
		// all three fields must show their errors.
		type(screen, R.id.firstName, "");
		type(screen, R.id.lastName, "");
		click(screen, R.id.termsAndCondition);
		click(screen, R.id.sighUpButton);
		assertEquals(screen.getString(R.string.first_name_empty_error), error(screen, R.id.firstName));
		assertEquals(screen.getString(R.string.last_name_empty_error), error(screen, R.id.lastName));
		assertEquals(screen.getString(R.string.terms_of_use_not_accept_error), error(screen, R.id.termsAndCondition));
		// Validation failed on the device, so the latest dialog is not showing and no server error
		// dialog opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(screen, R.id.firstName, "Ann");
		type(screen, R.id.lastName, "Lee");
		click(screen, R.id.termsAndCondition);
		click(screen, R.id.sighUpButton);
		assertTrue(dialogTexts().contains("An account with this email already exists"));
		clickDialog(R.id.custom_dialog_button_ok);

		// Only the email changes; the other fields keep their valid values, so this submission
		// creates an account.
		type(screen, R.id.email, uniqueEmail());
		click(screen, R.id.sighUpButton);
		assertEquals(screen.getString(R.string.sign_up_successfully_notification), ShadowToast.getTextOfLatestToast());
		Activity signIn = next(screen);
		// The sign-in screen reached after sign-up shows the email-verification view.
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.emailVerification).getVisibility());
		assertTrue(next(signIn) instanceof MainActivity);
	}

	@Test
	@Config(application = AccessCodeApp.class)
	public void signUpChecksTheAccessCodeWhenTheBrandRequiresIt() throws Exception {
		Activity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		AppHost.settle();
		// AccessCodeApp requires a code, so an otherwise complete form is refused while the code
		// field is empty.
		fillSignUp(screen, uniqueEmail());
		click(screen, R.id.sighUpButton);
		assertEquals(screen.getString(R.string.access_code_empty_error), error(screen, R.id.sign_up_access_code_value));

		// The server is expected to reject NOPE and accept WELCOME.
		type(screen, R.id.sign_up_access_code_value, "NOPE");
		click(screen, R.id.sighUpButton);
		assertTrue(dialogTexts().contains(screen.getString(R.string.custom_dialog_alert_invalid_access_code_text)));
		clickDialog(R.id.custom_dialog_button_ok);

		type(screen, R.id.sign_up_access_code_value, "WELCOME");
		click(screen, R.id.sighUpButton);
		assertEquals(screen.getString(R.string.sign_up_successfully_notification), ShadowToast.getTextOfLatestToast());
		assertTrue(next(screen) instanceof SignInActivity);
	}

	@Test
	public void forgotPasswordLinksRequestAResetAndReturnToSignInWithTheEmail() throws Exception {
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		// The reset form opens inside SignInActivity; after a successful request the email typed
		// there is copied into the sign-in email field.
		requestReset(signIn, R.id.sign_in_link_to_reset_password_link, "sam@example.com");
		assertEquals("sam@example.com", text(signIn, R.id.email));

		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		AppHost.settle();
		// From sign-up the same request instead ends by starting SignInActivity with the email
		// filled in.
		requestReset(signUp, R.id.sign_up_link_to_reset_password_link, "jane@example.com");
		Activity back = next(signUp);
		assertTrue(back instanceof SignInActivity);
		assertEquals("jane@example.com", text(back, R.id.email));
	}

	@Test
	public void termsOfUseReturnToTheFormWithTheBoxAsLeft() throws Exception {
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		AppHost.settle();
		// The box is ticked before the terms open, so after backing out of TermsOfUseActivity it
		// must still be ticked.
		click(signUp, R.id.termsAndCondition);
		click(signUp, R.id.termOfUse);
		Intent started = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// Robolectric only records the started-for-result intent, so the terms activity is built
		// from it here and its result passed back by hand.
		Activity terms = Robolectric.buildActivity(TermsOfUseActivity.class, started).setup().get();
		assertFalse(text(terms, R.id.terms_of_use_text_view).isEmpty());
		terms.onBackPressed();
		shadowOf(signUp).receiveResult(started, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		AppHost.settle();
		assertTrue(((CheckBox) signUp.findViewById(R.id.termsAndCondition)).isChecked());
	}

	@Test
	@Config(application = PushApp.class)
	public void signOutFromTheDrawerEndsTheSessionEverywhere() throws Exception {
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		type(signIn, R.id.email, "sam@example.com");
		type(signIn, R.id.password, PASSWORD);
		click(signIn, R.id.rememberMe);
		click(signIn, R.id.sign_in_button);
		Activity main = next(signIn);
		String token = token();
		// The device id and push-registration flag are read before sign-out so the server can be
		// checked afterwards.
		String device = main.getSharedPreferences("DeviceIdStore", 0).getString("deviceId", null);
		assertTrue(prefs().getBoolean("gcmRegisteredWithServer", false));

		// Drawing the rows first swaps in the Sign out caption, which clickDrawerItem then looks
		// for.
		drawerCaptions(main);
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_sign_out_text));
		assertTrue(dialogTexts().contains(main.getString(R.string.are_you_sure_you_want_to_sign_out_message)));
		clickDialog(R.id.custom_dialog_button_ok);
		assertTrue(next(main) instanceof StarterActivity);
		assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
		// Sign-out also forgets the remembered email, password and automatic sign-in flag.
		assertFalse(prefs().contains("username") || prefs().contains("password") || prefs().contains("automatic_sign_in"));
		// On the server the old token is refused and the device registration is gone.
		assertEquals(401, api("GET", "/useraccounts", token));
		assertEquals(404, api("DELETE", "/devices/" + device, null));
	}

	@Test
	@Config(application = PushApp.class)
	public void anOutdatedVersionGetsTheUpgradeDialogWhichSignsOut() throws Exception {
		// Version 0.9 is expected to be below the server's required version, so the dialog shows
		// the required message without a Later button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		Activity main = next(signIn("jane@example.com", PASSWORD));
		String token = token();
		String device = main.getSharedPreferences("DeviceIdStore", 0).getString("deviceId", null);
		List<String> dialog = dialogTexts();
		assertTrue(dialog.contains(main.getString(R.string.app_compatibility_alert_required_message_text)));
		assertFalse(dialog.contains(main.getString(R.string.app_compatibility_alert_later_button_text)));

		clickDialog(R.id.custom_dialog_button_ok);
		List<String> started = new ArrayList<>();
		// Drains every activity started after OK: the store page is matched by its data string,
		// the starter by class name.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
			started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
		}
		assertTrue(started.toString(), started.contains("market://details?id=" + main.getPackageName()));
		assertTrue(started.toString(), started.contains(StarterActivity.class.getName()));
		assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
		assertEquals(401, api("GET", "/useraccounts", token));
		assertEquals(404, api("DELETE", "/devices/" + device, null));
	}

	@Test
	public void aResetForAnUnknownEmailShowsTheServerErrorAndStays() throws Exception {
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		click(signIn, R.id.sign_in_link_to_reset_password_link);
		// nobody has no domain part and fails the email check on the device; a well-formed unknown
		// address then reaches the server.
		type(signIn, R.id.fragment_request_password_reset_email_value, "nobody");
		click(signIn, R.id.fragment_request_password_reset_submit_button);
		assertEquals(signIn.getString(R.string.email_invalid_error), error(signIn, R.id.fragment_request_password_reset_email_value));

		type(signIn, R.id.fragment_request_password_reset_email_value, "nobody@example.com");
		click(signIn, R.id.fragment_request_password_reset_submit_button);
		assertTrue(dialogTexts().contains("No account has this email"));
		clickDialog(R.id.custom_dialog_button_ok);
		// Closing the error dialog leaves the reset form in place.
		assertNotNull(signIn.findViewById(R.id.fragment_request_password_reset_email_value));
	}

	// ---------------------------------------------------------------- helpers

	/** Fills the sign-up form of the default brand (the date of birth through its picker) and ticks the terms. */
	private static void fillSignUp(Activity screen, String email) throws Exception {
		type(screen, R.id.firstName, "Ann");
		type(screen, R.id.lastName, "Lee");
		type(screen, R.id.email, email);
		type(screen, R.id.password, PASSWORD);
		type(screen, R.id.confirmPassword, PASSWORD);
		click(screen, R.id.dob);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 selects May and the date of birth becomes 12 May
		// 1991.
		picker.updateDate(1991, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// Leaves the terms box ticked; a later click on it unticks it, as the sign-up test relies
		// on.
		click(screen, R.id.termsAndCondition);
	}

	private static void requestReset(Activity screen, int link, String email) throws Exception {
		click(screen, link);
		type(screen, R.id.fragment_request_password_reset_email_value, email);
		click(screen, R.id.fragment_request_password_reset_submit_button);
		assertTrue(dialogTexts().contains(screen.getString(R.string.custom_dialog_alert_request_reset_password_successful_message_text)));
		clickDialog(R.id.custom_dialog_button_ok);
	}

	private static void fireRefreshAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Sends the next scheduled alarm's PendingIntent directly rather than advancing the clock,
		// then settles so the refresh finishes before the caller reads the token.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		AppHost.settle();
	}

	private static String token() {
		// Throws NullPointerException when no session exists, so call it only while signed in.
		return IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccessToken();
	}

	private static SharedPreferences prefs() {
		// Reads the app's myPreference file, where the remembered credentials and the
		// push-registration flag are checked.
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
	}

	private static String uniqueEmail() {
		return "acct" + System.nanoTime() + "@example.com";
	}

	/** Calls the API server directly and gives the HTTP status (reads back what the server holds). */
	private static int api(String method, String path, String token) throws Exception {
		// A null token passes null instead of a Bearer value, as the device DELETE checks do.
		return call(method, path, token == null ? null : "Bearer " + token, null, null).getResponseCode();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// Gives null when the field has no error, so callers can compare without a null check.
		return error == null ? null : error.toString();
	}

	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		AppHost.settle();
	}

	private static void clickText(Activity activity, String caption) throws Exception {
		// Clicks the first touchable TextView whose caption matches exactly, and fails the test if
		// none matches.
		for (View v : activity.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
				v.performClick();
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No " + caption);
	}

	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test unless a dialog is showing, so callers never read a dismissed dialog's
		// texts.
		assertTrue(dialog != null && dialog.isShowing());
		return texts(dialog.getWindow().getDecorView());
	}

	/** The drawer's captions, each row drawn as the list draws it (drawing swaps "Sign in" and "Sign out"). */
	private static List<String> drawerCaptions(Activity main) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		List<String> captions = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// getView is called for its side effect: drawing a row may change that item's caption,
			// which getItem then reads back.
			drawer.getAdapter().getView(i, null, drawer);
			captions.add((String) drawer.getAdapter().getItem(i));
		}
		return captions;
	}
}
