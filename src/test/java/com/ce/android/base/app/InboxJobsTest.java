/*
 * Exercises the inbox against the API server. Each test makes a fresh account, signs in and opens
 * the inbox from the drawer, then taps, swipes or pulls rows and checks both the list and each
 * item's status on the server through api(). The list is read through its adapter's
 * AppContentArrayItem entries, whose titles give the positions used for taps, swipes and lookups.
 * Activity lifecycles are driven by hand: tap() pauses and stops the inbox around the screen it
 * opens, and back() brings the inbox back before destroying that screen.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.ce.android.base.app.activity.CheckInResultActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.activity.UseOfferActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.facebook.FacebookSdk;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inbox jobs, from sign-in and the drawer's Inbox item, on accounts of their own. */
public class InboxJobsTest extends AppTest {

	/**
	 * Titles of seeded inbox content that the tests use to look rows up.
	 */
	private static final String WELCOME = "Welcome to the club!", SURVEY = "Tell us how we did", TEN_OFF = "10% off your order",
			LEMONADE = "$2.50 off a Lemonade", SPRING = "A spring treat";

	@Test
	public void inboxListsMessagesAndOffersPageByPageAndRefreshesOnPull() throws Exception {
		String email = freshAccount();
		// Builds the ids "PRO:1" to "PRO:11", eleven in all, and posts them as product_share:fb
		// events so the account gets more content than one page holds.
		StringBuilder products = new StringBuilder("\"PRO:1\"");
		for (int i = 2; i <= 11; i++) {
			products.append(",\"PRO:").append(i).append('"');
		}
		api(email, "POST", "/getactivitybasedcontent", "{\"events\":{\"product_share:fb\":[" + products + "]}}");
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);
		// The first page holds 12 titles; selecting the last row loads the next page, reaching 16,
		// and a pull from the top reloads back to 12.
		assertEquals(12, titles(list).size());
		assertTrue(titles(list).contains(WELCOME));

		list.setSelection(list.getCount() - 1);
		AppHost.settle();
		assertEquals(16, titles(list).size());

		list.setSelection(0);
		AppHost.settle();
		pull(main.get().findViewById(R.id.swipe_container));
		assertEquals(12, titles(list).size());
	}

	@Test
	public void swipingARowDeletesIt() throws Exception {
		String email = freshAccount();
		ListView list = inbox(email).get().findViewById(R.id.appContentList);
		// Item ids are read before deleting, since the rows then leave the list.
		String offerId = item(list, LEMONADE).distributedItemID, messageId = item(list, WELCOME).distributedItemID;

		swipeAndDelete(list, LEMONADE);
		swipeAndDelete(list, WELCOME);
		// The server must have both items marked DELETED, and a refreshed list must no longer hold
		// them while other content remains.
		assertTrue(api(email, "GET", "/distributedoffers/" + offerId, null).contains("\"DELETED\""));
		assertTrue(api(email, "GET", "/distributedmessages/" + messageId, null).contains("\"DELETED\""));
		pull(list.getRootView().findViewById(R.id.swipe_container));
		assertFalse(titles(list).contains(LEMONADE));
		assertFalse(titles(list).contains(WELCOME));
		assertTrue(titles(list).contains(TEN_OFF));
	}

	@Test
	public void openingAMessageShowsItMarksItReadAndDeletesIt() throws Exception {
		String email = freshAccount();
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);
		String id = item(list, WELCOME).distributedItemID;

		// Opening a message marks it READ on the server; its delete button finishes the detail
		// screen and marks it DELETED, and back() returns to an inbox without it.
		ActivityController<?> detail = tap(main, list, WELCOME);
		List<String> shown = texts(detail.get().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(WELCOME));
		assertTrue(shown.contains("Thanks for joining our rewards club. Watch this inbox for offers."));
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.message_image_gif).getVisibility());
		assertTrue(api(email, "GET", "/distributedmessages/" + id, null).contains("\"READ\""));

		detail.get().findViewById(R.id.message_detail_delete_button).performClick();
		AppHost.settle();
		assertTrue(detail.get().isFinishing());
		assertTrue(api(email, "GET", "/distributedmessages/" + id, null).contains("\"DELETED\""));
		back(detail, main);
		assertFalse(titles(list).contains(WELCOME));
		assertTrue(titles(list).contains(SURVEY));
	}

	@Test
	public void usingAnOfferShowsItsCode() throws Exception {
		String email = freshAccount();
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);
		String id = item(list, TEN_OFF).distributedItemID;

		// The drawer's inbox badge reads 5 before the offer is opened and 4 after, once opening
		// has made it READ.
		assertTrue(inboxDrawerRow(main.get()).contains("5"));

		ActivityController<?> detail = tap(main, list, TEN_OFF);
		assertTrue(detail.get() instanceof OfferDetailActivity);
		assertTrue(texts(detail.get().getWindow().getDecorView()).contains(TEN_OFF));
		assertTrue(api(email, "GET", "/distributedoffers/" + id, null).contains("\"READ\""));
		assertTrue(inboxDrawerRow(main.get()).contains("4"));

		// Use asks for confirmation; after OK the use screen shows the code as text and as a QR
		// code that must decode to the same text, and the server marks the offer USER_REDEEMED.
		detail.get().findViewById(R.id.offer_detail_use_button).performClick();
		AppHost.settle();
		clickDialog(R.id.custom_dialog_button_ok);
		Activity use = next(detail.get());
		assertTrue(use instanceof UseOfferActivity);
		assertTrue(texts(use.getWindow().getDecorView()).contains("TENOFF"));
		assertEquals("TENOFF", decodeQr(((BitmapDrawable) ((ImageView) use.findViewById(R.id.barcode_image)).getDrawable()).getBitmap()));
		assertTrue(api(email, "GET", "/distributedoffers/" + id, null).contains("\"USER_REDEEMED\""));
	}

	@Test
	public void aSurveyRowOpensTheSurveyAndFinishingItRemovesTheRow() throws Exception {
		String email = freshAccount();
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);

		// The survey's list position is its index in titles(). The started intent is peeked before
		// launch() so it can be handed to receiveResult once the survey finishes.
		list.performItemClick(null, titles(list).indexOf(SURVEY), 0);
		AppHost.settle();
		Intent started = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		ActivityController<?> survey = launch(main.get());
		assertTrue(survey.get() instanceof SurveyPageActivity);
		ListView questions = survey.get().findViewById(R.id.lv_survey_question_list);
		assertTrue(texts(questions).contains("How did we do?"));

		((RatingBar) questions.findViewById(R.id.rb_survey_rating_bar)).setRating(4);
		RadioGroup yesNo = questions.findViewById(R.id.radioGroup);
		((RadioButton) yesNo.getChildAt(0)).performClick();
		survey.get().findViewById(R.id.submit_survey_button).performClick();
		AppHost.settle();
		clickDialog(R.id.custom_dialog_button_ok);
		assertTrue(survey.get().isFinishing());
		shadowOf(main.get()).receiveResult(started, shadowOf(survey.get()).getResultCode(), shadowOf(survey.get()).getResultIntent());
		AppHost.settle();
		assertFalse(titles(list).contains(SURVEY));
		assertTrue(titles(list).contains(WELCOME));

		// The survey is taken through pause, stop and destroy; after that the inbox must still
		// delete a row.
		survey.pause().stop().destroy();
		String id = item(list, LEMONADE).distributedItemID;
		swipeAndDelete(list, LEMONADE);
		assertTrue(api(email, "GET", "/distributedoffers/" + id, null).contains("\"DELETED\""));
	}

	@Test
	public void sharingAMessageOnFacebookShowsTheContentItUnlocks() throws Exception {
		String email = freshAccount();
		// A check-in event with the id CHECKIN-S1 adds the message tapped below.
		api(email, "POST", "/getactivitybasedcontent", "{\"events\":{\"check-in\":[\"CHECKIN-S1\"]}}");
		ActivityController<?> main = inbox(email);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<?> detail = tap(main, main.get().findViewById(R.id.appContentList), "Thanks for checking in");

		// The share flag is set only around the share click and reset in finally; the screen the
		// detail starts next must be CheckInResultActivity listing the unlocked item.
		FacebookSdk.testShareSucceeds = true;
		try {
			detail.get().findViewById(R.id.message_detail_share_button).performClick();
			AppHost.settle();
			clickDialog(R.id.custom_social_share_dialog_share_via_facebook);
		} finally {
			FacebookSdk.testShareSucceeds = false;
		}
		Activity result = next(detail.get());
		assertTrue(String.valueOf(result), result instanceof CheckInResultActivity);
		assertTrue(texts(result.findViewById(R.id.CheckInResultList)).contains("A free cookie"));
	}

	@Test
	public void anOfferThatCanNoLongerBeUsedIsNotRedeemed() throws Exception {
		String email = freshAccount();
		// The SPRING-2020 check-in adds an offer shown as expired: its use and share buttons are
		// GONE and it can only be deleted.
		api(email, "POST", "/getactivitybasedcontent", "{\"events\":{\"check-in\":[\"SPRING-2020\"]}}");
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);
		String expired = main.get().getString(R.string.expire_label_expired_text);
		String springId = item(list, SPRING).distributedItemID, lemonadeId = item(list, LEMONADE).distributedItemID;

		ActivityController<?> detail = tap(main, list, SPRING);
		assertTrue(texts(detail.get().getWindow().getDecorView()).contains(expired));
		assertEquals(View.GONE, detail.get().findViewById(R.id.offer_detail_use_button).getVisibility());
		assertEquals(View.GONE, detail.get().findViewById(R.id.offer_detail_share_button).getVisibility());
		detail.get().findViewById(R.id.offer_detail_delete_button).performClick();
		AppHost.settle();
		assertTrue(detail.get().isFinishing());
		assertTrue(api(email, "GET", "/distributedoffers/" + springId, null).contains("\"DELETED\""));
		back(detail, main);

		// The Lemonade offer is redeemed through the API first, so using it from the app ends in
		// the default error dialog naming the support URL, and the detail screen stays open.
		api(email, "POST", "/redeemofferbyid", "{\"distributedOfferId\":\"" + lemonadeId + "\"}");
		detail = tap(main, list, LEMONADE);
		detail.get().findViewById(R.id.offer_detail_use_button).performClick();
		AppHost.settle();
		clickDialog(R.id.custom_dialog_button_ok);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(String.format(
				main.get().getString(R.string.custom_dialog_alert_default_error_message_text), main.get().getString(R.string.brand_app_support_url))));
		assertFalse(detail.get().isFinishing());
	}

	@Test
	public void anEmptyInboxSaysSo() throws Exception {
		String email = freshAccount();
		String content = api(email, "GET", "/appcontent?page=1&count=10", null);
		// Matches each distributedMessageId or distributedOfferId on the first page of 10; group 1
		// is Message or Offer. For Offer the call goes to /changedistributedofferstatus with a
		// distributedOfferId body, setting both statuses to DELETED.
		Matcher ids = Pattern.compile("\"distributed(Message|Offer)Id\"\\s*:\\s*\"([^\"]+)\"").matcher(content);
		while (ids.find()) {
			api(email, "POST", "/changedistributed" + ids.group(1).toLowerCase() + "status", "{\"distributed" + ids.group(1)
					+ "Id\":\"" + ids.group(2) + "\",\"status\":\"DELETED\",\"redeemStatus\":\"DELETED\"}");
		}
		ActivityController<?> main = inbox(email);
		ListView list = main.get().findViewById(R.id.appContentList);
		// No item rows remain, while the list still shows the no-new-messages text.
		assertTrue(titles(list).isEmpty());
		assertTrue(texts(list).contains(main.get().getString(R.string.no_new_messages_text)));
	}

	/** The texts of the drawer's inbox row (its caption and new-items badge). */
	static List<String> inboxDrawerRow(Activity main) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Finds the drawer entry equal to the inbox caption and builds a fresh row view for it,
		// with no recycled view, to read its caption and badge.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (main.getString(R.string.navigation_drawer_item_messages_text).equals(drawer.getAdapter().getItem(i))) {
				return texts(drawer.getAdapter().getView(i, null, drawer));
			}
		}
		throw new AssertionError("No inbox in the drawer");
	}

	/** Signs in and opens the inbox from MainActivity's drawer (MainScreenJobsTest uses it too). */
	static Activity openInbox(String email) throws Exception {
		return inbox(email).get();
	}

	static ActivityController<?> inbox(String email) throws Exception {
		// The drawer item is clicked by its caption on the screen that sign-in leads to.
		ActivityController<?> main = launch(signIn(email, "Passw0rd"));
		clickDrawerItem(main.get(), main.get().getString(R.string.navigation_drawer_item_messages_text));
		return main;
	}

	/** Taps a row and opens the screen it starts, the inbox going to the background. */
	static ActivityController<?> tap(ActivityController<?> main, ListView list, String title) throws Exception {
		// The row's position is its index in titles(). The inbox is paused before the next screen
		// is launched and stopped after it, the order Android uses when a screen goes to the
		// background.
		list.performItemClick(null, titles(list).indexOf(title), 0);
		AppHost.settle();
		main.pause();
		ActivityController<?> next = launch(main.get());
		main.stop();
		return next;
	}

	/** Closes a screen, the inbox coming back. */
	static void back(ActivityController<?> screen, ActivityController<?> main) throws Exception {
		// Reverses tap(): the screen pauses, the inbox restarts, starts and resumes, and then the
		// screen stops and is destroyed.
		screen.pause();
		main.restart().start().resume();
		screen.stop().destroy();
		AppHost.settle();
	}

	static MessageArrayAdaptor.AppContentArrayItem item(ListView list, String title) {
		// Uses the index in titles() as the list position, which holds while no non-item entry
		// comes before the row.
		return (MessageArrayAdaptor.AppContentArrayItem) list.getItemAtPosition(titles(list).indexOf(title));
	}

	/** The titles of the inbox rows, in order. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only AppContentArrayItem entries count, so any other entries in the adapter are
			// skipped.
			if (item instanceof MessageArrayAdaptor.AppContentArrayItem) {
				out.add(((MessageArrayAdaptor.AppContentArrayItem) item).itemTitle);
			}
		}
		return out;
	}

	/** Swipes a row to the left and taps the delete button it uncovers. */
	static void swipeAndDelete(ListView list, String title) throws Exception {
		// setSelection scrolls the row into view; its child index is the position minus the first
		// visible position. A drag from 10 px inside the right edge to x 10, at height 20,
		// uncovers the delete button, which must then sit inside the row's width.
		list.setSelection(titles(list).indexOf(title));
		AppHost.settle();
		View row = list.getChildAt(titles(list).indexOf(title) - list.getFirstVisiblePosition());
		View swipe = row.findViewById(R.id.message_block_swipe_layout);
		drag(swipe, swipe.getWidth() - 10, 20, 10, 20);
		View delete = row.findViewById(R.id.message_block_swipe_to_delete_button);
		assertTrue(delete.getX() < swipe.getWidth());
		delete.performClick();
		AppHost.settle();
	}

	/**
	 * Pulls a list down and lets it go. The widget then calls its refresh listener when its spinner's animation
	 * ends, which Robolectric never draws; that call is made here.
	 */
	static void pull(View swipeContainer) throws Exception {
		// Drags from y 20 to y 900 at x 100, and the layout must then report refreshing. The
		// listener is read by reflection from the private mListener field, so this depends on that
		// field's name in the support library.
		drag(swipeContainer, 100, 20, 100, 900);
		assertTrue(((SwipeRefreshLayout) swipeContainer).isRefreshing());
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
		AppHost.settle();
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Sends one down, ten moves 10 ms apart and an up 20 ms after the last move. Move i lies
		// i/10 of the way, so in the pull y goes 20, 108, 196 and on in steps of 88 to 900.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	static String decodeQr(Bitmap bitmap) throws Exception {
		// Copies every pixel row by row into one int array, as RGBLuminanceSource expects, and
		// lets ZXing's QR reader decode it; decoding throws when no code is found.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
