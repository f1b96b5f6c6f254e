/*
 * Tests the settings screen and profile: loading and saving account fields, form checks, password
 * changes, profile pictures picked, cropped and uploaded through the drawer, push switching,
 * server errors in the user's language, and the terms and location links. openSettings builds on
 * signedIn, which starts MainActivity from the intent that sign-in starts, gives it window focus,
 * drains the activities it launches, and then opens Settings from the drawer. Results are checked
 * both on screen and in the API server's copy of the account through account. ProfileApp turns on
 * the drawer's profile row for the picture tests, and LanguagesApp adds French for the
 * error-language test.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.ImageCropActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.brand.IBrandProperties;

import com.ce.android.base.app.fragment.SettingsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and profile jobs, from sign-in and the drawer's Settings item. */
public class SettingsJobsTest extends AppTest {

	/**
	 * Password every account here signs in with, fresh accounts included.
	 */
	private static final String PWD = "Passw0rd";

	@Test
	public void settingsLoadTheProfile() throws Exception {
		Activity main = openSettings("jane@example.com", PWD);
		assertEquals("Jane", text(main, R.id.firstName));
		assertEquals("Doe", text(main, R.id.lastName));
		assertEquals("03-07-1990", text(main, R.id.dob));
		assertEquals("jane@example.com", text(main, R.id.email));
	}

	@Test
	public void savedProfileIsKeptAndShownOnTheNextLoad() throws Exception {
		String email = freshAccount();
		Activity main = openSettings(email, PWD);
		((EditText) main.findViewById(R.id.firstName)).setText("Robin");
		((EditText) main.findViewById(R.id.phone_number)).setText("6175550123");
		// Saving sends the edited fields to the server and a toast reports success.
		main.findViewById(R.id.saveButton).performClick();
		AppHost.settle();
		assertEquals(main.getString(R.string.message_user_account_update_success), ShadowToast.getTextOfLatestToast());

		// A second sign-in reloads from the server, and the phone comes back formatted: 6175550123
		// shows as (617) 555-0123.
		main = openSettings(email, PWD);
		assertEquals("Robin", text(main, R.id.firstName));
		assertEquals("(617) 555-0123", text(main, R.id.phone_number));
	}

	@Test
	public void profileFormRefusesAnInvalidEmailDateOfBirthOrPhone() throws Exception {
		String email = freshAccount();
		Activity main = openSettings(email, PWD);
		((EditText) main.findViewById(R.id.email)).setText("kim@");
		((EditText) main.findViewById(R.id.dob)).setText("");
		((EditText) main.findViewById(R.id.phone_number)).setText("61755");
		// Three bad fields at once: an email with nothing after @, an empty date and a five-digit
		// phone; each gets its own error.
		main.findViewById(R.id.saveButton).performClick();
		AppHost.settle();
		assertEquals(main.getString(R.string.email_invalid_error), error(main, R.id.email));
		assertEquals("Please select your date of birth", error(main, R.id.dob));
		assertEquals(main.getString(R.string.phone_number_invalid_error), error(main, R.id.phone_number));
		// The fresh account's phone was null and stays null, so the refused form saved nothing.
		assertTrue(account(email).contains("\"phoneNumber\":null"));
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		String email = freshAccount();
		Activity main = openSettings(email, PWD);
		main.findViewById(R.id.change_pwd_button).performClick();
		Activity change = next(main);
		changePassword(change, PWD, "N3wPassw0rd", "N3wPassw0rd");
		AppHost.settle();
		assertEquals(change.getString(R.string.message_user_password_update_success), dialogText());

		// The old password now signs in to nothing, so next returns null; the new one leads to
		// MainActivity.
		assertNull(next(signIn(email, PWD)));
		assertTrue(next(signIn(email, "N3wPassw0rd")) instanceof MainActivity);
	}

	@Test
	@Config(application = ProfileApp.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedAndCroppedPictureIsUploadedAndShownInTheDrawer() throws Exception {
		String email = freshAccount();
		Activity main = signedIn(email, PWD);
		setPicture(main, Color.BLUE);
		assertEquals(main.getString(R.string.profile_image_upload_success), ShadowToast.getTextOfLatestToast());
		// The regex keeps the /media/<id>/content part of the loading address; the server's
		// account must hold that same path.
		String shown = drawerPicture(main).replaceAll(".*(/media/[^/]+/content).*", "$1");
		assertTrue(shown, shown.startsWith("/media/IMG-"));
		// The closing quote after the path means it must end the stored value.
		assertTrue(account(email).contains(shown + "\""));
	}

	@Test
	@Config(application = ProfileApp.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewPictureReplacesTheOldOneAtItsAddress() throws Exception {
		String email = freshAccount();
		Activity main = signedIn(email, PWD);
		setPicture(main, Color.BLUE);
		String address = account(email).replaceAll("(?s).*\"userProfileImageUrl\":\"([^\"]+)\".*", "$1");
		// Pixel (1,1) of the served image is read, and loose thresholds check its colour rather
		// than an exact value.
		int first = BitmapFactory.decodeStream(new URL(address).openStream()).getPixel(1, 1);
		assertTrue(Integer.toHexString(first), Color.blue(first) > 200 && Color.red(first) < 60);
		setPicture(main, Color.RED);
		// After the second upload the account keeps the same address, and that address now serves
		// the red picture.
		assertTrue(account(email).contains(address));
		int served = BitmapFactory.decodeStream(new URL(address).openStream()).getPixel(1, 1);
		assertTrue(Integer.toHexString(served), Color.red(served) > 200 && Color.blue(served) < 60);
	}

	@Test
	@Config(application = PushApp.class)
	public void pushOffAndOnUnregistersAndRegistersTheDevice() throws Exception {
		Activity main = openSettings("sam@example.com", PWD);
		// Device id the app stored on registration in its myPreference file.
		String device = main.getSharedPreferences("myPreference", 0).getString("gcmDeviceId", null);
		assertTrue(PushJobsTest.devices().containsKey(device));
		ToggleButton push = main.findViewById(R.id.pushNotification);
		assertTrue(push.isChecked());

		push.performClick();
		AppHost.settle();
		assertFalse(PushJobsTest.devices().containsKey(device));
		// The toggle must still be enabled after push goes off, so it can be turned on again.
		assertTrue(push.isEnabled());
		push.performClick();
		AppHost.settle();
		assertTrue(PushJobsTest.devices().containsKey(device));
	}

	@Test
	@Config(application = LanguagesApp.class, qualifiers = "fr")
	public void serverErrorIsShownInTheUsersLanguage() throws Exception {
		// The starter screen runs first, as at app launch, before signing in.
		Robolectric.buildActivity(StarterActivity.class).setup();
		AppHost.settle();
		signIn("jane@example.com", PWD);
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		changePassword(change, "NotMyPassw0rd", "N3wPassw0rd", "N3wPassw0rd");
		AppHost.settle();
		// The brand supports EN and FR and the qualifier is fr, so the server's wrong-password
		// error must come back in French.
		assertEquals("Le mot de passe actuel n'est pas correct.", dialogText());
	}

	@Test
	public void termsOfUseAndLocationSettingsOpenFromSettings() throws Exception {
		Activity main = openSettings("jane@example.com", PWD);
		main.findViewById(R.id.termOfUse).performClick();
		// Terms open for a result; the screen must contain the terms text as Html renders it,
		// trimmed.
		ShadowActivity.IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
		Activity shown = Robolectric.buildActivity(TermsOfUseActivity.class, terms.intent).setup().get();
		assertTrue(texts(shown.getWindow().getDecorView()).toString().contains(
				Html.fromHtml(shown.getString(R.string.terms_of_use_text)).toString().trim()));
		shown.onBackPressed();
		// Backing out yields a result that, once delivered to main, ticks the terms box.
		shadowOf(main).receiveResult(terms.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		assertTrue(((CheckBox) main.findViewById(R.id.termsAndCondition)).isChecked());

		main.findViewById(R.id.locationServices).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void changePasswordRefusesEmptyOrMismatchedFields() throws Exception {
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// With every field empty, only the current-password error is checked.
		change.findViewById(R.id.activity_change_pwd_save_button).performClick();
		assertEquals(change.getString(R.string.current_password_invalid_error), error(change, R.id.activity_change_pwd_edit_text_current_pwd));

		// The confirmation differs from the new password by one letter, so it gets the mismatch
		// error and no dialog appears.
		changePassword(change, PWD, "N3wPassw0rd", "N3wPassw0rdd");
		AppHost.settle();
		assertEquals(change.getString(R.string.new_and_current_password_mismatch_error),
				error(change, R.id.activity_change_pwd_edit_text_confirm_new_pwd));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Signs in and opens Settings from MainActivity's drawer. */
	private static Activity openSettings(String email, String password) throws Exception {
		Activity main = signedIn(email, password);
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_settings_text));
		// The Settings fragment in the content frame shows the drawer item switched the content.
		Fragment shown = main.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(shown), shown instanceof SettingsFragment);
		return main;
	}

	/** Signs in and opens MainActivity with the window's focus; its request for the location permission is left unanswered. */
	private static Activity signedIn(String email, String password) throws Exception {
		// Sign-in starts MainActivity by intent; the test builds it from that intent and sets up
		// its window focus.
		Intent started = shadowOf(signIn(email, password)).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().windowFocusChanged(true).get();
		AppHost.settle();
		// Drains every activity MainActivity started, such as the permission request, so later
		// getNextStartedActivity calls see only what the test causes.
		while (shadowOf(main).getNextStartedActivity() != null) {
			continue;
		}
		return main;
	}

	public static class ProfileApp extends BrandApplication {
		/**
		 * Turns on the drawer's profile row, which setPicture taps and drawerPicture reads.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public boolean isDrawerProfileEnabled() {
					return true;
				}
			};
		}
	}

	public static class LanguagesApp extends BrandApplication {
		/**
		 * Home screen first lets StarterActivity run without sign-in, and EN and FR are the
		 * supported languages.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public LoginFlow getLoginFlow() {
					return LoginFlow.HOME_SCREEN_FIRST;
				}

				@Override
				public boolean isMultiLanguagesSupport() {
					return true;
				}

				@Override
				public String[] getLanguageCode() {
					return new String[]{"EN", "FR"};
				}
			};
		}
	}

	/** Picks a picture of one colour from the gallery through the drawer's profile row, crops it and hands the result back. */
	private static void setPicture(Activity main, int color) throws Exception {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		// Drawer item 0 is the profile row; the tap shows a dialog whose first vertical button
		// asks the gallery for a picture.
		AppHost.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_vertical_layout_button_one).performClick();
		AppHost.settle();
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		File picture = new File(main.getCacheDir(), "picked.png");
		// A 300 by 200 PNG filled with the colour is written to the cache and returned as the
		// gallery's data URI.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppHost.settle();
		// The app then asks for a crop; the crop screen is built from that intent, Done finishes
		// it, and its result goes back to main for upload.
		ShadowActivity.IntentForResult cropping = shadowOf(main).getNextStartedActivityForResult();
		Activity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping.intent).setup().get();
		crop.findViewById(R.id.content_image_crop_done_button).performClick();
		AppHost.settle();
		assertTrue(crop.isFinishing());
		shadowOf(main).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		AppHost.settle();
	}

	/** The address of the picture that the drawer's profile row shows. */
	private static String drawerPicture(Activity main) {
		// Laying the drawer out at 1280 tall creates its rows as children, and row 0 is the
		// profile row.
		layOut(main, 1280);
		ImageView picture = ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(R.id.profile_image);
		// The image loader's record of the URI it is loading into the view gives the address
		// without fetching it.
		return ImageLoader.getInstance().getLoadingUriForView(picture);
	}

	private static void changePassword(Activity change, String current, String fresh, String confirmed) {
		((EditText) change.findViewById(R.id.activity_change_pwd_edit_text_current_pwd)).setText(current);
		((EditText) change.findViewById(R.id.activity_change_pwd_edit_text_new_pwd)).setText(fresh);
		((EditText) change.findViewById(R.id.activity_change_pwd_edit_text_confirm_new_pwd)).setText(confirmed);
		change.findViewById(R.id.activity_change_pwd_save_button).performClick();
	}

	/** The account as the API server holds it. */
	private static String account(String email) throws Exception {
		return api(email, "GET", "/useraccounts", null);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		// String.valueOf turns no error into "null", so a missing error fails the comparison
		// instead of throwing.
		return String.valueOf(((EditText) activity.findViewById(id)).getError());
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
