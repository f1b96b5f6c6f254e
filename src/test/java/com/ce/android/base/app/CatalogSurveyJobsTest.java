/*
 * Drives the app through Robolectric against the stub API server, one job per test: sign in or
 * open as a guest, tap through the drawer, dialogs and screens with the helpers of AppTest, and
 * call AppHost.settle after each action so started services and posted work finish before anything
 * is checked. Results are checked both on screen and in what the server holds, which held reads by
 * reflection from the running server object. The private helpers find views by type and text, tap
 * a row by its text and build a camera frame that carries a barcode.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.ItemDetailActivity;
import com.ce.android.base.app.activity.ManualPointScanActivity;
import com.ce.android.base.app.activity.ProductActionActivity;
import com.ce.android.base.app.activity.ProductDetailActivity;
import com.ce.android.base.app.activity.ScanProductResultActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.fragment.FeedbackFragment;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.ScanProductResultFragment;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.Store;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a product, the product catalog, item detail, surveys and feedback. */
public class CatalogSurveyJobsTest extends AppTest {

	/**
	 * Evaluated once, when the class initializes; only aBrowseOnlyMenuItemShowsItsDetail uses it,
	 * to fetch a store straight from the server.
	 */
	private static final String API = System.getProperty("brand.baseUrl") + "/incentivio-mobile-api";

	@Test
	public void scanAProductOrEnterItsCodeByHand() throws Exception {
		// The camera permission is granted before the scan screen opens, so no permission request
		// stands between the drawer tap and the scanner fragment.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_scan_products_text));
		PointScannerFragment scanner = (PointScannerFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);

		// The frame is passed with width 640 and height 480, matching how uprightBarcodeFrame lays
		// it out; after settle the content frame holds the result fragment, with the decoded text
		// as its checkInCode argument.
		scanner.decodeFrame(uprightBarcodeFrame("PRODUCT-4711"), 640, 480);
		AppHost.settle();
		Fragment result = main.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(result instanceof ScanProductResultFragment);
		assertEquals("PRODUCT-4711", result.getArguments().getString("checkInCode"));
		assertEquals(main.getString(R.string.scan_product_result_page_header), main.getActionBar().getTitle());

		// Second route to the same result: the scan screen is opened again and the code is typed
		// on the manual screen instead of decoded.
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_scan_products_text));
		main.findViewById(R.id.doManualButton).performClick();
		Activity manual = next(main);
		manual.findViewById(R.id.operationButton).performClick();
		// An empty code is refused with a field error and the manual screen stays open; only a
		// typed code finishes it and starts the result activity.
		assertEquals("Please enter code", ((TextView) manual.findViewById(R.id.code)).getError().toString());
		assertFalse(manual.isFinishing());
		((TextView) manual.findViewById(R.id.code)).setText("PRODUCT-4711");
		manual.findViewById(R.id.operationButton).performClick();
		AppHost.settle();
		assertTrue(manual.isFinishing());
		Activity shown = next(manual);
		assertTrue(shown instanceof ScanProductResultActivity);
		assertEquals("PRODUCT-4711", shown.getIntent().getStringExtra("checkInCode"));
		assertEquals(shown.getString(R.string.scan_product_result_page_header), shown.getTitle().toString());
	}

	@Test
	public void theCatalogOpensAProductItsShareAndItsActionScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A fresh account, since sharing a product changes what the account holds and a shared
		// account would carry that into other tests.
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_catalog_text));
		Dialog catalog = ShadowDialog.getLatestDialog();
		RecyclerView grid = (RecyclerView) catalog.findViewById(R.id.recycler_view);
		assertTrue(texts(grid).contains("Craft beers"));
		// Children 1 and 2 share a top edge and the first ends at or before the second begins, so
		// the grid lays products out side by side rather than in one column.
		View ale = grid.getChildAt(1), stout = grid.getChildAt(2);
		assertEquals(ale.getTop(), stout.getTop());
		assertTrue(ale.getRight() <= stout.getLeft());
		grid.findViewById(R.id.product_grid_item).performClick();

		Activity detail = next(main);
		assertTrue(detail instanceof ProductDetailActivity);
		assertEquals("Pale Ale", ((TextView) detail.findViewById(R.id.product_title)).getText().toString());
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

		// Reading the started intent here consumes it, so the later next(detail) returns the
		// activity the share opens, not the action screen.
		detail.findViewById(R.id.product_action_button).performClick();
		Intent action = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductActionActivity.class.getName(), action.getComponent().getClassName());
		assertEquals("I-ALE", action.getStringExtra("ITEM_ID_KEY"));
		Robolectric.buildActivity(ProductActionActivity.class, action).setup();

		// These switches are static and endProcess does not reset them, so the finally block
		// clears them even when a tap fails.
		FacebookSdk.testShareSucceeds = true;
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
		try {
			detail.findViewById(R.id.product_detail_share_button).performClick();
			AppHost.settle();
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_social_share_dialog_share_via_facebook).performClick();
			AppHost.settle();
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_facebook_composer_dialog_button_post).performClick();
			AppHost.settle();
		} finally {
			FacebookSdk.testShareSucceeds = false;
			AccessToken.setCurrentAccessToken(null);
		}
		// The screen the share opens carries the item's id as postId and shows the reward text the
		// share unlocked.
		Activity unlocked = next(detail);
		assertEquals("I-ALE", unlocked.getIntent().getStringExtra("postId"));
		assertTrue(texts(unlocked.getWindow().getDecorView()).toString(), texts(unlocked.getWindow().getDecorView()).contains("A free cookie"));
	}

	@Test
	public void aBrowseOnlyMenuItemShowsItsDetail() throws Exception {
		next(signIn("jane@example.com", "Passw0rd"));
		// The store is read straight from the server with Jackson, skipping any fields Store does
		// not declare; it is passed with order capability off, so the menu is browse-only.
		Store store = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(new URL(API + "/locationsdetail/S1"), Store.class);
		Bundle extras = new Bundle();
		extras.putBoolean("intent_extra_store_has_order_capability", false);
		extras.putString("intent_extra_store_group_id", "G-SAND");
		extras.putParcelable("location.store", store);
		Activity items = Robolectric.buildActivity(GroupItemsActivity.class, new Intent().putExtras(extras)).setup().get();
		// Advancing the main looper's clock by a second runs work posted with a delay, which
		// settle, idling only what is already due, would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
		// An 8000-pixel-tall layout makes every list row exist as a view, so clickText can find
		// the Turkey Club row.
		layOut(items, 8000);
		AppHost.settle();
		clickText(items.getWindow().getDecorView(), "Turkey Club");

		Activity detail = next(items);
		assertTrue(detail instanceof ItemDetailActivity);
		List<String> seen = texts(detail.getWindow().getDecorView());
		assertTrue(seen.toString(), seen.contains("Turkey Club") && seen.contains("$8.50"));
	}

	@Test
	public void takeASurveyFromTheInbox() throws Exception {
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_messages_text));
		ListView inbox = (ListView) main.findViewById(R.id.appContentList);
		// Every row titled as wanted is tapped, not just the first; null rows are skipped before
		// the cast.
		for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
			Object row = inbox.getAdapter().getItem(i);
			if (row != null && "Tell us how we did".equals(((MessageArrayAdaptor.AppContentArrayItem) row).itemTitle)) {
				inbox.performItemClick(null, i, i);
			}
		}
		AppHost.settle();
		Activity survey = next(main);
		assertTrue(survey instanceof SurveyPageActivity);
		View page = layOut(survey, 8000);
		AppHost.settle();
		assertTrue(texts(page).contains("How did we do?"));

		// Submitting with nothing answered must show the validation dialog, not send anything.
		survey.findViewById(R.id.submit_survey_button).performClick();
		AppHost.settle();
		assertEquals(survey.getString(R.string.survey_submit_validation_error), dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		// The nanoTime suffix makes the text unique, so this submission can be found among earlier
		// ones the shared server holds.
		String words = "Great lunch " + System.nanoTime();
		((RatingBar) find(page, RatingBar.class, null)).setRating(4);
		((RadioButton) find(page, RadioButton.class, "Yes")).setChecked(true);
		((CheckBox) find(page, CheckBox.class, "Sandwich")).setChecked(true);
		((CheckBox) find(page, CheckBox.class, "Drink")).setChecked(true);
		((RadioButton) find(page, RadioButton.class, "Social media")).setChecked(true);
		((EditText) find(page, EditText.class, null)).setText(words);
		survey.findViewById(R.id.submit_survey_button).performClick();
		AppHost.settle();
		assertEquals(survey.getString(R.string.survey_submit_success), dialogText());
		// The submission is cut out of the held text: it begins at the last "{\"accountId\""
		// before the unique words and ends just after the first "}]}" that follows, the 3 keeping
		// those characters.
		String held = held("surveyAnswers");
		String mine = held.substring(held.lastIndexOf("{\"accountId\"", held.indexOf(words)));
		mine = mine.substring(0, mine.indexOf("}]}") + 3);
		// One id for each choice made above, in the same order: rating 4, Yes, Sandwich, Drink and
		// Social media.
		for (String choice : new String[] {"Q1-4", "Q2-1", "Q3-1", "Q3-2", "Q4-2"}) {
			assertTrue(mine, mine.contains("\"" + choice + "\""));
		}
	}

	@Test
	public void sendFeedback() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_feedback_text));
		EditText message = (EditText) main.findViewById(R.id.feedback_message);
		main.findViewById(R.id.submit_button).performClick();
		AppHost.settle();
		// An empty message is refused with a field error before anything is sent.
		assertEquals(main.getString(R.string.empty_feedback_message_error), message.getError().toString());

		String words = "More vegan options please " + System.nanoTime();
		message.setText(words);
		main.findViewById(R.id.submit_button).performClick();
		AppHost.settle();
		assertEquals(main.getString(R.string.feedback_submit_success_message), ShadowToast.getTextOfLatestToast());
		assertEquals("", message.getText().toString());
		assertTrue(held("feedback").contains(words));
	}

	@Test
	public void feedbackTheServerDidNotTakeIsSaidSoAndKept() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_feedback_text));
		// Tokens expire after the screen is open, so the submission itself is what the server
		// refuses.
		AppHost.expireAccessTokens();
		EditText message = (EditText) main.findViewById(R.id.feedback_message);
		message.setText("The door was locked at noon");
		main.findViewById(R.id.submit_button).performClick();
		AppHost.settle();
		assertEquals(main.getString(R.string.feedback_submit_fail_message), dialogText());
		// On failure the typed text stays in the field and the server holds none of it.
		assertEquals("The door was locked at noon", message.getText().toString());
		assertFalse(held("feedback").contains("The door was locked at noon"));
	}

	@Test
	public void feedbackSentJustBeforeTheScreenTurnsIsKept() throws Exception {
		ActivityController<? extends Activity> main = launch(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main.get(), main.get().getString(R.string.navigation_drawer_item_feedback_text));
		String words = "Sent while turning " + System.nanoTime();
		((EditText) main.get().findViewById(R.id.feedback_message)).setText(words);
		main.get().findViewById(R.id.submit_button).performClick();
		// Recreating right after the tap, before settle, turns the screen while the send is still
		// pending; the feedback must still reach the server and no dialog may remain showing.
		main.recreate();
		AppHost.settle();
		assertTrue(held("feedback").contains(words));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(application = HomeScreenFirstApp.class)
	public void aGuestIsAskedToSignInForFeedbackAndForAProductsAction() throws Exception {
		// Under the HOME_SCREEN_FIRST flow the starter screen goes straight to the main screen
		// with no sign-in.
		Activity main = next(Robolectric.buildActivity(StarterActivity.class).setup().get());
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_feedback_text));
		assertEquals(main.getString(R.string.custom_dialog_alert_request_authentication_message_text), dialogText());
		assertFalse(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FeedbackFragment);
		ShadowDialog.getLatestDialog().dismiss();

		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_catalog_text));
		((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).findViewById(R.id.product_grid_item).performClick();
		Activity detail = next(main);
		detail.findViewById(R.id.product_action_button).performClick();
		AppHost.settle();
		assertEquals(detail.getString(R.string.custom_dialog_alert_request_authentication_message_text), dialogText());
		// The second button of the sign-in prompt starts the action screen with SIGN_IN as its
		// authentication key.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_vertical_layout_button_two).performClick();
		AppHost.settle();
		Intent action = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductActionActivity.class.getName(), action.getComponent().getClassName());
		assertEquals("SIGN_IN", action.getStringExtra("AUTHENTICATION_KEY"));
	}

	/**
	 * Depth-first, parent before children, returning the first match or null; a non-null text is
	 * compared through a TextView cast, so with a text the type must be a TextView or a subclass
	 * of it.
	 */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row that shows a text. */
	private static void clickText(View root, String text) throws Exception {
		// The found text view climbs to its nearest ancestor with a click listener, which is the
		// row that takes the tap.
		View view = find(root, TextView.class, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppHost.settle();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString();
	}

	/** A 640x480 NV21 frame as the camera of an upright phone delivers it: a Code 128 barcode, upright on the screen. */
	private static byte[] uprightBarcodeFrame(String text) throws Exception {
		// The barcode is drawn 480 wide and 640 tall, as the portrait screen shows it, then turned
		// into the camera's landscape frame: frame pixel (x, y) takes the matrix at column 479 -
		// y, row x, so frame pixel (0, 0) takes column 479, row 0.
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 480, 640);
		// NV21 holds a 640x480 Y plane followed by half as many bytes of interleaved chroma; only
		// the Y plane is filled, dark modules as 0 and light as 255.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				frame[y * 640 + x] = (byte) (matrix.get(479 - y, x) ? 0 : 255);
			}
		}
		return frame;
	}

	/** What the API server holds under one of its fields, as text. */
	private static String held(String field) throws Exception {
		// The read holds the server object's lock, so it is ordered with any code that changes
		// this field while synchronized on the same object.
		Object server = System.getProperties().get("stubs.server.running");
		Field f = server.getClass().getDeclaredField(field);
		f.setAccessible(true);
		synchronized (server) {
			return String.valueOf(f.get(server));
		}
	}
}
