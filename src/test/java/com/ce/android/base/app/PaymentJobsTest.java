/*
 * Drives the ordering flow from a cart through checkout to payment, one test per way of paying:
 * saved cards on an account, a guest card form with field and server refusals, a hosted payment
 * web page, the Braintree drop-in with a decline and a network-loss retry, and the Wallet option.
 * Three nested BrandApplication subclasses swap the brand's payment method and, for guests, its
 * login flow, and each test picks one through @Config. checkout and checkoutAsGuest walk to the
 * payment screen, fill and addCard drive the card form, and assertPaidWith reads the server's copy
 * of the current order. Every test that turns on a global payment switch turns it off again in a
 * finally block, so later tests start with it off.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braintreepayments.api.BraintreePaymentActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.PaymentWebViewActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.wallet.Wallet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ce.android.base.app.CheckoutJobsTest.alert;
import static com.ce.android.base.app.CheckoutJobsTest.cart;
import static com.ce.android.base.app.CheckoutJobsTest.click;
import static com.ce.android.base.app.CheckoutJobsTest.close;
import static com.ce.android.base.app.CheckoutJobsTest.error;
import static com.ce.android.base.app.CheckoutJobsTest.inDialog;
import static com.ce.android.base.app.CheckoutJobsTest.open;
import static com.ce.android.base.app.CheckoutJobsTest.row;
import static com.ce.android.base.app.CheckoutJobsTest.serverOrder;
import static com.ce.android.base.app.CheckoutJobsTest.signedIn;
import static com.ce.android.base.app.CheckoutJobsTest.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering, part 2: paying for the order with cards, Braintree, Android Pay and the hosted page; declines and retries. */
@Config(qualifiers = "h2000dp")
public class PaymentJobsTest extends AppTest {

	/** Signed-in users pay by card through Moneris. */
	public static class MonerisApp extends BrandApplication {
		/**
		 * Returns a Brand that overrides only the payment method, so every other property keeps
		 * Brand's defaults; with it a signed-in checkout reaches the saved-card screen used below.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public PaymentMethod getPaymentMethod() {
					return PaymentMethod.MONERIS;
				}
			};
		}
	}

	/** Guests check out (the app opens on its home screen) and pay by card through Heartland. */
	public static class HeartlandGuestApp extends BrandApplication {
		/**
		 * Overrides three properties: card payment, the home-screen-first login flow, and guest
		 * checkout allowed, which puts the continue-as-guest button on the details screen that
		 * checkoutAsGuest presses twice.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public PaymentMethod getPaymentMethod() {
					return PaymentMethod.HEARTLAND;
				}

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

	/** Guests check out and pay on the provider's hosted page. */
	public static class VantivGuestApp extends BrandApplication {
		/**
		 * Same guest setup as above, but with a payment method whose payment screen opens a
		 * WebView on the hosted payment page instead of a card form.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public PaymentMethod getPaymentMethod() {
					return PaymentMethod.VANTIV;
				}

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

	/**
	 * A fresh account starts with no cards; the first card is saved without default and the second
	 * as default, so at first only the second row's radio is checked.
	 */
	@Test
	@Config(application = MonerisApp.class)
	public void savedCardsAreListedChosenEditedDeletedAndPaidWith() throws Exception {
		signedIn(freshAccount());
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		// The final Pay now has to succeed, so the switch goes on before any screen opens; it is
		// global, so finally turns it off even when an assertion fails.
		AppHost.setBillingPaid(true);
		try {
			Activity pay = checkout(cart);
			Activity cards = open(pay);
			// The card screen shows the nickname joined to the last four digits, so "Visa" with
			// 4242424242424242 gives "Visa - 4242".
			addCard(open(cards), "Visa", "4242424242424242", "122030", "123", false);
			assertEquals("Visa - 4242", text(cards, R.id.tv_card_nickname));
			click(cards.findViewById(R.id.btn_add_new));
			// The second card is saved as default, so the summary switches to it.
			addCard(open(cards), "Master", "5555555555554444", "112031", "321", true);
			assertEquals("Master - 4444", text(cards, R.id.tv_card_nickname));

			click(cards.findViewById(R.id.tv_payment_summary_change));
			Activity list = open(cards);
			// defaults returns the radio states in the order the names are given: here only the
			// default card is checked, then tapping the first row's select area moves the check to
			// it.
			assertEquals(asList(false, true), defaults(list, "Visa - 4242", "Master - 4444"));
			click(row(list.findViewById(R.id.lv_cards_list), "Visa - 4242").findViewById(R.id.ll_item_select));
			assertEquals(asList(true, false), defaults(list, "Visa - 4242", "Master - 4444"));

			// Edit is a button inside the row, found by its text; renaming keeps the last four, so
			// the row becomes "Work card - 4444".
			click(row(list.findViewById(R.id.lv_cards_list), "Master - 4444"), "Edit");
			Activity edit = open(list);
			type(edit.findViewById(R.id.et_add_card_nickname), "Work card");
			click(edit.findViewById(R.id.btn_done));
			close(edit);
			click(row(list.findViewById(R.id.lv_cards_list), "Visa - 4242"), "Edit");
			edit = open(list);
			// Ticking make-default on the first card leaves it checked and the renamed card
			// unchecked.
			click(edit.findViewById(R.id.cb_make_default_card));
			click(edit.findViewById(R.id.btn_done));
			close(edit);
			assertEquals(asList(true, false), defaults(list, "Visa - 4242", "Work card - 4444"));

			click(row(list.findViewById(R.id.lv_cards_list), "Work card - 4444"), "Edit");
			edit = open(list);
			// Delete asks for confirmation; after Yes the edit screen closes and a success alert
			// appears over the list.
			click(edit.findViewById(R.id.btn_delete));
			click(edit, "Yes");
			close(edit);
			assertEquals(list.getString(R.string.card_delete_success_message), alert());
			click(list, "OK");
			// After the deletion the list's texts are only the remaining row's nickname and its
			// Edit button.
			assertEquals(asList("Visa - 4242", "Edit"), texts(list.findViewById(R.id.lv_cards_list)));
			click(list.findViewById(R.id.btn_done));
			close(list);
			assertEquals("Visa - 4242", text(cards, R.id.tv_card_nickname));
			click(cards.findViewById(R.id.btn_pay_now));
			close(cards);
			close(pay);
			open(cart);
			// Reopening the cart once the payment screens close leads to the confirmation; the
			// server order must be closed with the remaining card's last four.
			assertPaidWith("4242");
		} finally {
			AppHost.setBillingPaid(false);
		}
	}

	/**
	 * Each fill taps Done with one bad value, and each refusal is checked before the next try,
	 * while the same form stays open throughout.
	 */
	@Test
	@Config(application = HeartlandGuestApp.class)
	public void guestPaysWithANewCardThroughTheTokenServiceAfterBadCardsAreRefused() throws Exception {
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		Activity pay = checkoutAsGuest(cart);
		Activity add = open(pay);
		// For a guest the save-card box is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.cb_save_this_card).getVisibility());
		// A 4-digit number, a 4-character expiry (a valid one has six, month then four-digit year,
		// as in 122030) and an empty CVV each stop at a field error on the form.
		fill(add, "4242", "122030", "123");
		assertEquals(add.getString(R.string.card_no_invalid), error(add, R.id.et_add_card_number));
		fill(add, "4242424242424242", "1230", "123");
		assertEquals(add.getString(R.string.card_date_invalid), error(add, R.id.et_add_card_exp_date));
		fill(add, "4242424242424242", "122030", "");
		assertEquals(add.getString(R.string.payment_cvv_empty), error(add, R.id.et_add_card_cvv));
		// This number gets past the form's checks but is refused with an alert, which must be
		// dismissed before the next try.
		fill(add, "4242424242424241", "122030", "123");
		assertEquals("The card number is not valid.", alert());
		click(add, "OK");
		// A well-formed card is still declined while the billing switch is off, and the form stays
		// open rather than finishing.
		fill(add, "4242424242424242", "122030", "123");
		assertEquals("The card was declined.", alert());
		click(add, "OK");
		assertFalse(add.isFinishing());

		AppHost.setBillingPaid(true);
		try {
			// The same card now goes through: the form closes itself and the cart opens the order
			// confirmation.
			fill(add, "4242424242424242", "122030", "123");
			close(add);
			close(pay);
			assertTrue(open(cart) instanceof OrderConfirmationActivity);
			assertPaidWith("4242");
		} finally {
			AppHost.setBillingPaid(false);
		}
	}

	@Test
	@Config(application = HeartlandGuestApp.class)
	public void aHeartlandGuestPaysByCardAtAStoreThatAlsoOffersAndroidPay() throws Exception {
		Activity cart = cart("Chelsea Market", "Drinks/Lemonade");
		Activity pay = checkoutAsGuest(cart);
		Activity add = open(pay);
		// The message is the activity itself, so a failure shows which screen opened when it isn't
		// the card form.
		assertTrue(String.valueOf(add), add != null && add.findViewById(R.id.et_add_card_number) != null);
		AppHost.setBillingPaid(true);
		try {
			fill(add, "4242424242424242", "122030", "123");
			// No dialog is left showing once the card is accepted.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			close(add);
			close(pay);
			assertTrue(open(cart) instanceof OrderConfirmationActivity);
		} finally {
			AppHost.setBillingPaid(false);
		}
	}

	@Test
	@Config(application = VantivGuestApp.class)
	public void guestPaysOnTheHostedPageWhichCompletesOnTheProvidersReturnAddress() throws Exception {
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		Activity pay = checkoutAsGuest(cart);
		Activity page = open(pay);
		// The WebView must have loaded a page under the hostedpayments path of the brand.baseUrl
		// system property.
		WebView web = page.findViewById(R.id.payment_web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("brand.baseUrl") + "/hostedpayments/"));
		AppHost.setBillingPaid(true);
		try {
			// The browser loads the page; the provider sends it on to its return address.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Redirects aren't followed so the Location header holds the return address; handing
			// that to the WebView's client as a request is what tells the app the payment
			// finished.
			c.setInstanceFollowRedirects(false);
			shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(c.getHeaderField("Location")));
			// settle lets the work started by the client finish before the page is closed.
			AppHost.settle();
			close(page);
			close(pay);
			assertTrue(open(cart) instanceof OrderConfirmationActivity);
			// The test typed no card here, so the last four 1111 must come from the hosted page's
			// side.
			assertPaidWith("1111");
		} finally {
			AppHost.setBillingPaid(false);
		}
	}

	@Test
	public void aReturnAddressWithAnEmptyPairStillGivesItsCard() throws Exception {
		// Despite the empty pair between && and the trailing &, LastFour must still map to 1111.
		Map<String, String> reply = PaymentWebViewActivity.getResponseMap(
				new URL("https://pay.example/done?HostedPaymentStatus=Complete&&LastFour=1111&"));
		assertEquals("1111", reply.get("LastFour"));
	}

	@Test
	public void aDeclinedPaymentShowsItsStatusAndAFailedCallOffersARetry() throws Exception {
		signedIn(freshAccount());
		Activity cart = cart("Downtown Deli", "Drinks/Lemonade");
		// With the drop-in's testPaid on but the billing switch still off, the first attempt is
		// declined.
		BraintreePaymentActivity.testPaid = true;
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after being cut, and again in finally.
		NetworkInfo online = net.getActiveNetworkInfo();
		try {
			Activity pay = checkout(cart);
			// Closing the drop-in returns to the payment screen, which shows the decline; leaving
			// after OK cancels the payment, the cart toasts that, and the server order stays OPEN.
			close(open(pay));
			assertEquals("Payment was declined", alert());
			click(pay, "OK");
			close(pay);
			assertEquals(cart.getString(R.string.order_payment_process_canceled), ShadowToast.getTextOfLatestToast());
			assertEquals("OPEN", serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("status").asText());

			AppHost.setBillingPaid(true);
			pay = checkout(cart);
			Activity dropIn = open(pay);
			// Cutting the network before the drop-in returns makes the payment screen show the
			// no-internet alert, with Retry on the dialog's cancel button.
			shadowOf(net).setActiveNetworkInfo(null);
			close(dropIn);
			assertEquals(cart.getString(R.string.custom_dialog_alert_no_internet_message_text), alert());
			assertEquals("Retry", ((TextView) inDialog(R.id.custom_dialog_button_cancel)).getText().toString());
			shadowOf(net).setActiveNetworkInfo(online);
			// With the network back, Retry opens the drop-in again; closing it pays and the order
			// becomes CLOSED.
			click(pay, "Retry");
			close(open(pay));
			close(pay);
			assertTrue(open(cart) instanceof OrderConfirmationActivity);
			assertEquals("CLOSED", serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("status").asText());
		} finally {
			// All three globals are restored here even when an assertion fails.
			shadowOf(net).setActiveNetworkInfo(online);
			BraintreePaymentActivity.testPaid = false;
			AppHost.setBillingPaid(false);
		}
	}

	@Test
	public void paysWithAndroidPayChosenWhereTheStoreOffersIt() throws Exception {
		signedIn(freshAccount());
		Activity cart = cart("Chelsea Market", "Drinks/Lemonade");
		// Wallet.testPaid is a static switch, reset in finally like the billing switch.
		Wallet.testPaid = true;
		AppHost.setBillingPaid(true);
		try {
			Activity pay = checkout(cart);
			// The Wallet option is chosen by its button text in a dialog on the payment screen;
			// two screens then open and close in turn before the payment screen finishes.
			click(pay, pay.getString(R.string.custom_dialog_alert_android_pay_button_text));
			close(open(pay));
			close(open(pay));
			close(pay);
			assertTrue(open(cart) instanceof OrderConfirmationActivity);
			assertEquals("CLOSED", serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("status").asText());
		} finally {
			Wallet.testPaid = false;
			AppHost.setBillingPaid(false);
		}
	}

	/** The server holds the order paid with a card ending so. */
	static void assertPaidWith(String lastFour) throws Exception {
		// path never throws on a missing field but gives a missing node, so an order without
		// checks or payments yields an empty string and fails the assertion instead of throwing;
		// only the first payment of the first check is read.
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		assertEquals("CLOSED", order.path("status").asText());
		assertEquals(lastFour, order.path("checks").path(0).path("payments").path(0).path("lastFour").asText());
	}

	/** Whether each listed card's radio shows it as the one to pay with. */
	static List<Boolean> defaults(Activity list, String... cards) {
		// Rows are found by their displayed text, so each name must match the list exactly, as in
		// "Visa - 4242".
		List<Boolean> out = new ArrayList<>();
		for (String card : cards) {
			out.add(((RadioButton) row(list.findViewById(R.id.lv_cards_list), card).findViewById(R.id.rb_select_payment_method)).isChecked());
		}
		return out;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Checkout from the cart for a signed-in user, up to the payment screen once the details are confirmed. */
	static Activity checkout(Activity cart) throws Exception {
		// open(cart) yields the payment screen, which at once starts the confirm-details screen;
		// after Continue closes it, the payment screen's next started activity is the payment step
		// each test opens.
		click(cart, "Checkout");
		Activity pay = open(cart);
		Activity auth = open(pay);
		click(auth, "Continue");
		close(auth);
		return pay;
	}

	/** Checkout from the cart as a guest with valid details, up to the payment screen. */
	static Activity checkoutAsGuest(Activity cart) throws Exception {
		click(cart, "Checkout");
		Activity pay = open(cart);
		Activity auth = open(pay);
		// The guest button is tapped before and after the details; the second tap, with all four
		// fields and the terms box set, is the one that lets the screen close.
		click(auth.findViewById(R.id.continue_guest_button));
		type(auth.findViewById(R.id.firstName), "Gus");
		type(auth.findViewById(R.id.lastName), "Guest");
		type(auth.findViewById(R.id.email), "gus@example.com");
		type(auth.findViewById(R.id.phone), "2125550123");
		click(auth.findViewById(R.id.termsAndCondition));
		click(auth.findViewById(R.id.continue_guest_button));
		close(auth);
		return pay;
	}

	/** Fills the new-card form and taps Done. */
	static void fill(Activity add, String number, String expiry, String cvv) throws Exception {
		type(add.findViewById(R.id.et_add_card_number), number);
		type(add.findViewById(R.id.et_add_card_exp_date), expiry);
		type(add.findViewById(R.id.et_add_card_cvv), cvv);
		click(add.findViewById(R.id.btn_done));
	}

	/** Adds a card to the account on the new-card form, then back on the card screen. */
	static void addCard(Activity add, String nickname, String number, String expiry, String cvv, boolean makeDefault) throws Exception {
		// The save box is ticked first and make-default only when asked; the nickname is typed
		// before fill taps Done.
		click(add.findViewById(R.id.cb_save_this_card));
		if (makeDefault) {
			click(add.findViewById(R.id.cb_make_default_card));
		}
		type(add.findViewById(R.id.et_add_card_nickname), nickname);
		fill(add, number, expiry, cvv);
		// close finishes the form so its result goes back to the card screen.
		close(add);
	}

	/** The browser's request for an address, as a WebView hands it to its client. */
	static WebResourceRequest request(final String url) {
		// Only the URL is read by the client here; the rest describes a main-frame GET redirect
		// with no gesture and no headers.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return true;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new HashMap<>();
			}
		};
	}

}
