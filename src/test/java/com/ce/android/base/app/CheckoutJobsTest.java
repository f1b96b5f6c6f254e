/*
 * Drives the ordering flow through real activities under Robolectric, checking the cart, order
 * offers, checkout sign-in or guest details, a no-payment store and the confirmation against both
 * the screens and the order the API server stores. Each test builds a cart with cart(), which
 * calls store() to reset the three static maps, then walks from screen to screen with open() and
 * close(). open() starts whatever the current screen last started and records its parent and
 * intent; close() hands a finished child's result back and resumes the parent. The text helpers
 * find views by their exact visible text, in showing dialogs before the screen, and call
 * AppHost.settle() after each action before anything is read back.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braintreepayments.api.BraintreePaymentActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering, part 2: the cart, offers on the order, checkout's sign-in or guest details, paying at a store that takes
 * no payment, and the confirmation. The helpers here drive the ordering screens as a user does (PaymentJobsTest
 * uses them too); a tall screen keeps every list row laid out.
 */
@Config(qualifiers = "h2000dp")
public class CheckoutJobsTest extends AppTest {

	/** The same, and guests may check out. */
	public static class GuestApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// Only the two overridden answers differ from Brand; every other brand property comes
			// from Brand unchanged.
			return new Brand() {
				@Override
				public LoginFlow getLoginFlow() {
					return LoginFlow.HOME_SCREEN_FIRST;
				}

				@Override
				public boolean isGuestCheckoutAllowed() {
					return true;
				}
			};
		}
	}

	/** A brand that needs an offer covering the order and, for pickup, a table number. */
	public static class OfferAndTableApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// With both requirements on, checkout is blocked until the order has an offer, a zero
			// balance and a table number, as the offer-and-table test checks step by step.
			return new Brand() {
				@Override
				public boolean isOfferRequiredForOrdering() {
					return true;
				}

				@Override
				public boolean isTableNumberRequired() {
					return true;
				}
			};
		}
	}

	@Test
	public void cartShowsItemsOptionsAndServerTotalsAndFollowsEachChange() throws Exception {
		signedIn("jane@example.com");
		Activity cart = cart("Downtown Deli", "Sandwiches/Turkey Club", "Drinks/Lemonade");
		assertEquals(asList("Turkey Club", "- White bread ", "- Extra cheese  (+0.75)", "Edit", "Instructions", "$9.25", "1"),
				texts(row(cart, "Turkey Club")));
		// With a $9.25 Turkey Club and a $2.50 Lemonade the subtotal is $11.75, and $11.75 plus
		// $1.04 tax gives $12.79.
		assertTotals(cart, "$11.75", "$1.04", "$12.79");

		// Edit reopens the item screen; one press of + makes the quantity 2, so once close()
		// returns the cart the row shows 2 × $9.25 = $18.50.
		click(row(cart, "Turkey Club"), "Edit");
		Activity edit = open(cart);
		click(edit, "+");
		click(edit, "Add to Order");
		close(edit);
		assertTrue(texts(row(cart, "Turkey Club")).containsAll(asList("$18.50", "2")));

		// Text typed in the instructions dialog is kept after Done; reopening the dialog must show
		// it again, and close_button then dismisses it.
		click(row(cart, "Turkey Club"), "Instructions");
		type(inDialog(R.id.special_instructions_edittext), "No onions");
		click(cart, "Done");
		click(row(cart, "Turkey Club"), "Instructions");
		assertEquals("No onions", ((TextView) inDialog(R.id.special_instructions_edittext)).getText().toString());
		inDialog(R.id.close_button).performClick();

		// Removing the Lemonade leaves one child row and drops the subtotal to $18.50; with $1.64
		// tax the total is $20.14.
		row(cart, "Lemonade").findViewById(R.id.img_remove).performClick();
		AppHost.settle();
		assertEquals(1, ((ViewGroup) cart.findViewById(R.id.order_item_list)).getChildCount());
		assertTotals(cart, "$18.50", "$1.64", "$20.14");

		// The tip field reads typed digits as cents: 300 shows as $3.00, so the total goes from
		// $20.14 to $23.14 while subtotal and tax stay the same.
		type(cart.findViewById(R.id.order_cart_layout_add_tip_edit_text), "300");
		assertTotals(cart, "$18.50", "$1.64", "$23.14");
		// Backing out to the item list and reopening the cart through View Order checks that the
		// tip and totals survive the cart screen being finished and started again.
		cart.onBackPressed();
		Activity list = close(cart);
		click(list, "View Order");
		cart = open(list);
		assertEquals("$3.00", ((TextView) cart.findViewById(R.id.order_cart_layout_add_tip_edit_text)).getText().toString());
		assertTotals(cart, "$18.50", "$1.64", "$23.14");
	}

	@Test
	public void instructionsShownWhenTheScreenTurnsStayShown() throws Exception {
		signedIn("jane@example.com");
		Activity cart = cart("Downtown Deli", "Sandwiches/Turkey Club");
		click(row(cart, "Turkey Club"), "Instructions");
		type(inDialog(R.id.special_instructions_edittext), "No onions");
		click(cart, "Done");
		click(row(cart, "Turkey Club"), "Instructions");
		// recreate() rebuilds the cart while the instructions dialog is showing; the typed text
		// must be found again in a showing dialog afterwards.
		controllers.get(cart).recreate();
		AppHost.settle();
		assertEquals("No onions", ((TextView) inDialog(R.id.special_instructions_edittext)).getText().toString());
	}

	@Test
	public void offersThatFitTheOrderAreAppliedChangedAndRemoved() throws Exception {
		signedIn(freshAccount());
		Activity cart = cart("Downtown Deli", "Sandwiches/Turkey Club", "Drinks/Lemonade");
		// The offer badge must read 2, matching the two offers the dialog lists below.
		assertEquals("2", ((TextView) cart.findViewById(R.id.available_offers_count_text)).getText().toString());

		click(cart, "Apply Offers");
		assertEquals(asList("Choose an offer to apply to this order.", "10% off your order", "$2.50 off a Lemonade", "Not now"),
				texts(inDialog(R.id.apply_order_offer_list)));
		// $2.50 off a Lemonade takes $11.75 down to $9.25; with $0.82 tax the total is $10.07.
		pickOffer(cart, "$2.50 off a Lemonade");
		assertEquals(asList("$2.50 off a Lemonade", "($2.50)"), texts(cart.findViewById(R.id.ll_order_discounts)));
		assertTotals(cart, "$9.25", "$0.82", "$10.07");

		// Change Offer reopens the dialog with the current offer's radio button already checked.
		click(cart, "Change Offer");
		assertTrue(((RadioButton) row(inDialog(R.id.apply_order_offer_list), "$2.50 off a Lemonade").findViewById(R.id.order_offer_radio_button)).isChecked());
		// 10% of $11.75 is $1.175, shown rounded as ($1.18), which leaves $10.57; with $0.94 tax
		// the total is $11.51.
		pickOffer(cart, "10% off your order");
		assertEquals(asList("10% off your order", "($1.18)"), texts(cart.findViewById(R.id.ll_order_discounts)));
		assertTotals(cart, "$10.57", "$0.94", "$11.51");

		// Not now clears the offer: the discount block is GONE and the totals return to the
		// undiscounted $11.75, $1.04 and $12.79.
		click(cart, "Change Offer");
		pickOffer(cart, "Not now");
		assertEquals(View.GONE, cart.findViewById(R.id.ll_order_discounts).getVisibility());
		assertTotals(cart, "$11.75", "$1.04", "$12.79");
	}

	/**
	 * Taps the offer's row in the dialog's list, then presses Done, which shown() finds in the
	 * dialog before it looks at the cart screen.
	 */
	static void pickOffer(Activity cart, String title) throws Exception {
		tap(inDialog(R.id.apply_order_offer_list), title);
		click(cart, "Done");
	}

	@Test
	@Config(application = GuestApp.class)
	public void guestDetailsAreCheckedThenTheGuestPaysAtANoPaymentStore() throws Exception {
		Activity cart = cart("Uptown Cafe", "Sandwiches/Veggie Wrap");
		// Checkout opens the payment screen, which in turn starts the sign-in-or-guest screen.
		click(cart, "Checkout");
		Activity pay = open(cart);
		Activity auth = open(pay);
		assertTrue(texts(auth.getWindow().getDecorView()).containsAll(asList("Already have an account? Sign in", "Continue as Guest")));
		// The guest button is pressed twice; after the second press all four required-field errors
		// must be set: first name, email, phone and terms.
		click(auth.findViewById(R.id.continue_guest_button));
		click(auth.findViewById(R.id.continue_guest_button));
		assertEquals(asList(auth.getString(R.string.first_name_empty_error), auth.getString(R.string.email_empty_error),
				auth.getString(R.string.phone_number_invalid_error), auth.getString(R.string.terms_of_use_not_accept_error)),
				asList(error(auth, R.id.firstName), error(auth, R.id.email), error(auth, R.id.phone), error(auth, R.id.termsAndCondition)));
		type(auth.findViewById(R.id.firstName), "Gus");
		type(auth.findViewById(R.id.lastName), "Guest");
		type(auth.findViewById(R.id.email), "gus@example");
		type(auth.findViewById(R.id.phone), "2125550123");
		click(auth.findViewById(R.id.termsAndCondition));
		click(auth.findViewById(R.id.continue_guest_button));
		assertEquals(auth.getString(R.string.email_invalid_error), error(auth, R.id.email));
		assertFalse(auth.isFinishing());

		// The terms link opens TermsOfUseActivity; after backing out of it the link must still be
		// clickable.
		click(auth.findViewById(R.id.termOfUse));
		Activity terms = open(auth);
		assertTrue(terms instanceof TermsOfUseActivity);
		terms.onBackPressed();
		close(terms);
		assertTrue(auth.findViewById(R.id.termOfUse).isClickable());
		// With a valid email the guest step finishes, then the payment screen finishes, and the
		// cart's next started screen is the confirmation.
		type(auth.findViewById(R.id.email), "gus@example.com");
		click(auth.findViewById(R.id.continue_guest_button));
		close(auth);
		close(pay);
		// The server's copy of the order, looked up by the order manager's current order id, must
		// hold the guest's first and last name, email and phone.
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		assertConfirmed(open(cart), order, "Uptown Cafe");
		assertEquals("Gus Guest gus@example.com 2125550123", order.path("customer").path("firstName").asText() + " "
				+ order.path("customer").path("lastName").asText() + " " + order.path("customer").path("email").asText()
				+ " " + order.path("customer").path("phone").asText());
	}

	@Test
	@Config(application = HomeScreenFirstApp.class)
	public void checkoutAsksASignedOutUserToSignInThenPaysAtANoPaymentStore() throws Exception {
		String email = freshAccount();
		Activity cart = cart("Uptown Cafe", "Sandwiches/Veggie Wrap");
		click(cart, "Checkout");
		Activity pay = open(cart);
		Activity auth = open(pay);
		// The auth screen opens on sign-up; the link switches it to sign-in, and after signing in
		// the account's name and email must be shown before Continue.
		assertTrue(texts(auth.getWindow().getDecorView()).containsAll(asList("Sign Up to Order", "Already have an account? Sign in")));
		click(auth.findViewById(R.id.sign_up_link_to_sign_in));
		type(auth.findViewById(R.id.email), email);
		type(auth.findViewById(R.id.password), "Passw0rd");
		click(auth.findViewById(R.id.sign_in_button));
		assertTrue(texts(auth.getWindow().getDecorView()).containsAll(asList("Ann Lee", email)));
		click(auth, "Continue");
		close(auth);
		close(pay);
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		assertConfirmed(open(cart), order, "Uptown Cafe");
		// Only the first name and the email are compared, the email being the one freshAccount()
		// returned.
		assertEquals("Ann " + email, order.path("customer").path("firstName").asText() + " " + order.path("customer").path("email").asText());
	}

	@Test
	@Config(application = HomeScreenFirstApp.class)
	public void cartAsksGuestsToSignInForOffersRetriesAFailedLoadAndClosesWhenEmptied() throws Exception {
		String email = freshAccount();
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		click(cart, "Apply Offers");
		// A signed-out user who asks for offers gets the authentication alert; its second button
		// opens the sign-in screen from the cart, and after signing in the cart shows the offer
		// dialog.
		assertEquals(cart.getString(R.string.custom_dialog_alert_request_authentication_message_text), alert());
		click(inDialog(R.id.custom_dialog_vertical_layout_button_two));
		Activity auth = open(cart);
		type(auth.findViewById(R.id.email), email);
		type(auth.findViewById(R.id.password), "Passw0rd");
		click(auth.findViewById(R.id.sign_in_button));
		close(auth);
		assertEquals(asList("Choose an offer to apply to this order.", "10% off your order", "$2.50 off a Lemonade", "Not now"),
				texts(inDialog(R.id.apply_order_offer_list)));
		click(inDialog(R.id.apply_order_offer_dialog_close_button));

		// The active network is removed and the cart paused and resumed, so it reloads offline and
		// shows the no-internet alert; the finally block restores the saved network so no later
		// step or test runs offline.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		try {
			shadowOf(net).setActiveNetworkInfo(null);
			controllers.get(cart).pause().resume();
			AppHost.settle();
			assertEquals(cart.getString(R.string.custom_dialog_alert_no_internet_message_text), alert());
		} finally {
			shadowOf(net).setActiveNetworkInfo(online);
		}
		// Retry reloads the cart online: the Lemonade alone is $2.50, plus $0.22 tax gives $2.72.
		// Removing that only item must finish the cart.
		click(cart, "Retry");
		assertTotals(cart, "$2.50", "$0.22", "$2.72");
		row(cart, "Lemonade").findViewById(R.id.img_remove).performClick();
		AppHost.settle();
		assertTrue(cart.isFinishing());
	}

	@Test
	@Config(application = OfferAndTableApp.class)
	public void checkoutWaitsForAnOfferCoveringTheTotalAndATableNumberWhenTheBrandAsks() throws Exception {
		signedIn(freshAccount());
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		// Without an offer, Checkout gives the offer-required alert; 10% off the $2.50 Lemonade
		// still leaves a balance, giving the zero-balance alert; $2.50 off brings the balance to
		// zero, leaving only the missing table number to block checkout.
		click(cart, "Checkout");
		assertEquals(cart.getString(R.string.offer_required_for_ordering_alert), alert());
		click(cart, "OK");
		click(cart, "Apply Offers");
		pickOffer(cart, "10% off your order");
		click(cart, "Checkout");
		assertEquals(cart.getString(R.string.zero_balance_required_for_ordering_alert), alert());
		click(cart, "OK");
		click(cart, "Change Offer");
		pickOffer(cart, "$2.50 off a Lemonade");
		click(cart, "Checkout");
		assertEquals(cart.getString(R.string.table_number_required_alert), alert());
		click(cart, "OK");
		// While these alerts block checkout, the cart must not have started any other screen.
		assertEquals(null, shadowOf(cart).peekNextStartedActivity());

		type(cart.findViewById(R.id.order_cart_layout_add_table_number_edit_text), "12");
		// Both paid flags are set only for the payment steps and cleared in finally, so other
		// tests start with them false.
		BraintreePaymentActivity.testPaid = true;
		AppHost.setBillingPaid(true);
		try {
			click(cart, "Checkout");
			// The cart opens the payment screen, which opens a details screen confirmed with
			// Continue; close(open(pay)) then opens and closes the next screen the payment screen
			// starts.
			Activity pay = open(cart);
			Activity details = open(pay);
			click(details, "Continue");
			close(details);
			close(open(pay));
			close(pay);
		} finally {
			BraintreePaymentActivity.testPaid = false;
			AppHost.setBillingPaid(false);
		}
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		// The stored order must be CLOSED, with table 12 and a total of 0, because the offer
		// covers the Lemonade's whole price.
		assertEquals("CLOSED 12 0", order.path("status").asText() + " " + order.path("tableNumber").asText() + " " + order.path("orderTotal").path("total").asInt());
	}

	/** The confirmation shows the server's order number, the store and the time the order will be ready. */
	static void assertConfirmed(Activity confirmation, JsonNode order, String store) throws Exception {
		assertTrue(String.valueOf(confirmation), confirmation instanceof OrderConfirmationActivity);
		assertEquals("CLOSED", order.path("status").asText());
		// The pattern has no zone, so the JVM's default zone is used both to parse
		// orderFulfillTime and to format the expected date and time; the message must match word
		// for word.
		Date ready = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(order.path("orderFulfillTime").asText());
		assertEquals("Order #" + order.path("orderNumber").asText() + " can be picked up at " + store + " on "
				+ new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(ready) + " at " + new SimpleDateFormat("h:mm a", Locale.US).format(ready) + ".",
				((TextView) confirmation.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view)).getText().toString());
	}

	static String error(Activity screen, int id) {
		// Returns null when no error is set, so a list of expected messages can be compared with
		// assertEquals.
		CharSequence e = ((TextView) screen.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static void assertTotals(Activity cart, String subtotal, String tax, String total) {
		assertEquals(subtotal, ((TextView) cart.findViewById(R.id.val_sub_total)).getText().toString());
		// The tax block must hold exactly the tax label and the amount, while the total only has
		// to be one of the checkout layout's texts.
		assertEquals(asList("NY sales tax", tax), texts(cart.findViewById(R.id.order_summary)));
		assertTrue(texts(cart.findViewById(R.id.check_out_layout)).contains(total));
	}

	/** Signs in on the sign-in screen; the main screen it opens stays unopened. */
	static void signedIn(String email) throws Exception {
		// getNextStartedActivity takes away the intent the sign-in screen started, so a later
		// open() on that screen finds nothing to open.
		shadowOf(signIn(email, "Passw0rd")).getNextStartedActivity();
	}

	/** The order as the API server holds it. */
	static JsonNode serverOrder(String orderId) throws Exception {
		// The base URL comes from the brand.baseUrl system property; ObjectMapper fetches the URL
		// and parses the JSON body into a tree.
		return new ObjectMapper().readTree(new URL(System.getProperty("brand.baseUrl") + "/incentivio-mobile-api/orders/" + orderId));
	}

	/**
	 * Static so every helper shares them, and keyed by activity. controllers drives each
	 * activity's lifecycle, parents maps a child to the screen that started it, and intents keeps
	 * the intent it was started with for delivering its result. store() clears all three at the
	 * start of each flow.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private static final Map<Activity, Activity> parents = new HashMap<>();
	private static final Map<Activity, Intent> intents = new HashMap<>();

	/** Builds a cart as a user does: stores list, a store's orders screen, pickup (ASAP or the first time), each "group/item" with its first choices, then View Order. */
	static Activity cart(String store, String... items) throws Exception {
		Activity tab = store(store);
		// Only an ACTION_DOWN touch at (1, 1) is sent to the pickup button, not a click.
		tab.findViewById(R.id.order_tab_layout_pickup_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHost.settle();
		TextView time = tab.findViewById(R.id.pickupTime);
		// When no pickup time is filled in, the time dialog is opened after 1300 ms of main-looper
		// time has let posted work due in that span run. Flat positions 0 and then 1 of the slot
		// list are clicked.
		if (time.getText().length() == 0) {
			time.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
			AppHost.settle();
			ExpandableListView slots = inDialog(R.id.select_time_dialog_available_time_list_view);
			slots.performItemClick(null, 0, 0);
			slots.performItemClick(null, 1, 0);
			AppHost.settle();
		}
		click(tab, "Continue");
		Activity menu = open(tab);
		tap(menu.findViewById(R.id.group_list_grid_view), "Lunch");
		// From the second item on, the previous group's list is finished and closed before the
		// next group is tapped, so only one list screen is open at a time; the last one stays open
		// for View Order.
		Activity list = null;
		for (String groupItem : items) {
			// An entry such as Sandwiches/Turkey Club splits into the group Sandwiches and the
			// item Turkey Club.
			String[] gi = groupItem.split("/");
			if (list != null) {
				list.finish();
				close(list);
			}
			tap(menu.findViewById(R.id.group_list_grid_view), gi[0]);
			list = open(menu);
			// later() runs delayed posts before the list's rows are tapped.
			later();
			tap(list.findViewById(R.id.group_items_recycler_view), gi[1]);
			Activity detail = open(list);
			// Turkey Club needs choices: Bread is opened and Extra cheese (+0.75) is ticked under
			// Extras, giving the options the cart test expects on the row.
			if (gi[1].equals("Turkey Club")) {
				click(detail, "Bread *");
				click(detail, "More Customizations");
				click(detail, "Extras");
				tick(detail, "Extra cheese (+0.75)");
				click(detail, "Done");
			}
			click(detail, "Add to Order");
			close(detail);
		}
		// list is the last item's list screen, so items must not be empty or list is still null
		// here.
		click(list, "View Order");
		return open(list);
	}

	/**
	 * Opens the stores list (the device near the seed stores) and taps a store's menu-and-orders button; returns the
	 * orders screen. A new flow forgets the screens of the one before.
	 */
	static Activity store(String title) throws Exception {
		// Clearing the maps means close() cannot return to a screen of an earlier flow.
		controllers.clear();
		parents.clear();
		intents.clear();
		Context app = RuntimeEnvironment.getApplication();
		// Location permissions are granted, both providers enabled and a fixed last network
		// location set, so the stores list has a known position when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.7130);
		here.setLongitude(-74.0050);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The stores list is hosted by FragmentHostActivity, with an extra naming
		// StoresTabFragment.
		Activity stores = start(new Intent(app, FragmentHostActivity.class).putExtra("bottom_tab_navigation_fragment", "StoresTabFragment"));
		row(stores.findViewById(R.id.storesList), title).findViewById(R.id.store_menu_btn).performClick();
		AppHost.settle();
		return open(stores);
	}

	/** Starts an activity as Android would, from an intent naming its class or its action. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// An explicit intent names its class; otherwise the package manager resolves the intent to
		// an activity, which must exist or this throws.
		String cls = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() takes the activity through create, start and resume; its controller is stored so
		// open() and close() can pause and resume it later.
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup();
		controllers.put(c.get(), c);
		AppHost.settle();
		return c.get();
	}

	/** Opens the activity that an activity started last, the starting one going to the background. */
	static Activity open(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen can be opened only
		// once; null means nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// The starter is paused only when it is tracked and not finishing, as a finishing screen
		// goes away rather than to the background.
		if (controllers.containsKey(from) && !from.isFinishing()) {
			controllers.get(from).pause();
		}
		Activity activity = start(intent);
		parents.put(activity, from);
		intents.put(activity, intent);
		return activity;
	}

	/** After an activity finished: its result goes to the activity that started it, which comes back to the front. */
	static Activity close(Activity child) throws Exception {
		Activity parent = parents.get(child);
		if (!child.isFinishing()) {
			throw new AssertionError(child + " has not finished");
		}
		// The child's own intent is passed back so the result is matched to the request that
		// started it; a parent that is itself finishing is not resumed.
		shadowOf(parent).receiveResult(intents.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (!parent.isFinishing()) {
			controllers.get(parent).resume();
		}
		AppHost.settle();
		return parent;
	}

	/** Lets the app's delayed posts run (as time passes), then settles. */
	static void later() throws Exception {
		// Advances the main looper by 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppHost.settle();
	}

	/**
	 * Joins the texts of every showing dialog, for failure messages.
	 */
	static String dialogs() {
		StringBuilder b = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				b.append(texts(d.getWindow().getDecorView()));
			}
		}
		return b.toString();
	}

	/** The message of the alert shown. */
	static String alert() {
		return ((TextView) inDialog(R.id.custom_dialog_text)).getText().toString();
	}

	/** A view of the open dialogs. */
	@SuppressWarnings("unchecked")
	static <T extends View> T inDialog(int id) {
		// The first showing dialog that holds the id wins; if none does, the error lists the
		// dialogs' texts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return (T) d.findViewById(id);
			}
		}
		throw new AssertionError("No dialog shows " + id + ": " + dialogs());
	}

	/** A shown text, in the open dialogs first, then on the screen. */
	static View shown(Activity screen, String text) {
		// Only the first showing dialog that contains the text is used, and the screen is searched
		// only when no dialog has it.
		View v = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (v == null && d.isShowing()) {
				v = find(d.getWindow().getDecorView(), text);
			}
		}
		if (v == null) {
			v = find(screen.getWindow().getDecorView(), text);
		}
		if (v == null) {
			throw new AssertionError(text + " not shown in " + texts(screen.getWindow().getDecorView()) + dialogs());
		}
		return v;
	}

	/** Ticks the check box in the row of a shown text. */
	static void tick(Activity screen, String text) throws Exception {
		// The check box must be a sibling of the text's view; every CheckBox in that parent is
		// clicked.
		ViewGroup row = (ViewGroup) shown(screen, text).getParent();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof CheckBox) {
				row.getChildAt(i).performClick();
			}
		}
		AppHost.settle();
	}

	/** Taps a shown text (its nearest clickable view). */
	static void click(Activity screen, String text) throws Exception {
		click(shown(screen, text));
	}

	/** Taps a text shown in a part of a screen. */
	static void click(View in, String text) throws Exception {
		View v = find(in, text);
		if (v == null) {
			throw new AssertionError(text + " not in " + texts(in));
		}
		click(v);
	}

	static void click(View v) throws Exception {
		// Climbs to the nearest clickable ancestor, so a label inside a button or row can be
		// named; if none is clickable, the topmost view reached is clicked.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppHost.settle();
	}

	static View find(View root, String text) {
		// Depth-first: a view that is not VISIBLE hides its whole subtree, and a TextView must
		// match the text exactly, so the first match in child order is returned.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the row of a list (an AdapterView or a RecyclerView) that shows a text. */
	static void tap(View list, String text) throws Exception {
		View row = row(list, text);
		if (list instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) list;
			// AdapterView rows are clicked through performItemClick with their adapter position
			// and id, which calls the list's item listener; other lists, such as a RecyclerView,
			// get a click on the row view.
			int at = a.getPositionForView(row);
			a.performItemClick(row, at, a.getItemIdAtPosition(at));
		} else {
			row.performClick();
		}
		AppHost.settle();
	}

	/** The row of the cart's item list that shows a text. */
	static View row(Activity cart, String text) {
		return row(cart.findViewById(R.id.order_item_list), text);
	}

	static void type(View field, String text) throws Exception {
		((TextView) field).setText(text);
		AppHost.settle();
	}

	/** The row of a list that shows a text. */
	static View row(View list, String text) {
		ViewGroup g = (ViewGroup) list;
		// Only direct children that are laid out are searched, and a row matches when one of its
		// texts equals the text exactly.
		for (int i = 0; i < g.getChildCount(); i++) {
			if (texts(g.getChildAt(i)).contains(text)) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}
}
