/*
 * Drives the past-orders screen the way a user would. Each test signs in through openPastOrders,
 * which opens the drawer's past-orders item on the main screen. It then reads the expandable
 * history list through expand, which scrolls a group into view, taps its header and collects the
 * texts of the header row and the row under it. Helpers shared with the checkout, ordering and
 * payment tests build and pay carts and fetch the server's copy of an order, so the reorder test
 * can compare the new cart with what the server holds.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.util.OrderManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.ce.android.base.app.CheckoutJobsTest.cart;
import static com.ce.android.base.app.CheckoutJobsTest.close;
import static com.ce.android.base.app.CheckoutJobsTest.signedIn;
import static com.ce.android.base.app.OrderingJobsTest.dialogText;
import static com.ce.android.base.app.OrderingJobsTest.serverOrder;
import static com.ce.android.base.app.OrderingJobsTest.shown;
import static com.ce.android.base.app.OrderingJobsTest.touch;
import static com.ce.android.base.app.PaymentJobsTest.checkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Past orders from the drawer, and re-ordering one of them. pat@example.com has 11 past orders (seed). */
@Config(qualifiers = "w360dp-h1280dp")
public class OrderHistoryJobsTest extends AppTest {

	@Test
	public void listsPastOrdersPageByPageNewestFirst() throws Exception {
		Activity main = openPastOrders("pat@example.com");
		ExpandableListView list = main.findViewById(R.id.expandable_order_history);
		// Only ten groups are loaded before any scrolling; the assertions further down expect the
		// eleventh only after the list is scrolled.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		List<String> newest = expand(list, 0);
		assertTrue(newest.toString(), newest.containsAll(Arrays.asList("Lemonade (3)", "Downtown Deli",
				"11-Mar-2024 at 12:00 PM")));
		assertEquals("$9.67", newest.get(0));

		// Selecting the tenth loaded group, index 9, scrolls to the end of what is loaded, and the
		// assertion after settle expects that to bring in the next group.
		list.setSelection(9);
		AppHost.settle();
		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		List<String> oldest = expand(list, 10);
		assertTrue(oldest.toString(), oldest.containsAll(Arrays.asList("Veggie Wrap", "Uptown Cafe",
				"01-Mar-2024 at 12:00 PM")));
	}

	@Test
	public void reordersAPastOrderIntoANewCart() throws Exception {
		Activity main = openPastOrders("pat@example.com");
		ExpandableListView list = main.findViewById(R.id.expandable_order_history);
		// The reorder button is looked up only after the newest order is expanded, so the button
		// found belongs to that order's details.
		expand(list, 0);
		list.findViewById(R.id.order_history_reorder_button).performClick();
		AppHost.settle();
		// next(main) takes the activity that main started, and shown then lets its delayed loading
		// run.
		Activity tab = shown(next(main));
		assertTrue(String.valueOf(tab), tab instanceof OrdersTabActivity);
		touch(tab.findViewById(R.id.order_tab_layout_pickup_button));
		tab.findViewById(R.id.order_pickup_continue_button).performClick();
		AppHost.settle();
		// Two hops: the screen the tab starts, then the screen that one starts, which must be the
		// cart.
		Activity cart = shown(next(shown(next(tab))));
		assertTrue(String.valueOf(cart), cart instanceof ViewOrderCart);
		assertTrue(texts(cart.findViewById(R.id.order_item_list)).contains("Lemonade"));
		assertEquals("$1.50", ((TextView) cart.findViewById(R.id.order_cart_layout_add_tip_edit_text)).getText().toString());

		// The server's copy checks that the reorder made a new open order at the same store,
		// carrying the past order's quantity of 3.
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		assertEquals("S1", order.path("locationId").asText());
		assertEquals("OPEN", order.path("status").asText());
		assertEquals(3, order.path("orderItems").path(0).path("quantity").asInt());
	}

	@Test
	public void anOrderJustPaidIsDatedInThePast() throws Exception {
		// A new account, so the order paid below is its only one and sits at group 0.
		String email = freshAccount();
		signedIn(email);
		close(checkout(cart("Uptown Cafe", "Sandwiches/Veggie Wrap")));
		Activity main = openPastOrders(email);
		List<String> header = expand(main.findViewById(R.id.expandable_order_history), 0);
		// A just-paid order is dated relative to now, so the header is checked for "ago" instead
		// of a fixed date.
		assertTrue(header.toString(), header.toString().toLowerCase().contains("ago"));
	}

	@Test
	public void noPastOrdersYetSaysSo() throws Exception {
		Activity main = openPastOrders(freshAccount());
		// With no orders the screen shows an alert instead of rows, and dialogText reads its
		// message.
		assertEquals(main.getString(R.string.order_history_empty_message), dialogText());
	}

	/** Signs in and opens Past Orders from MainActivity's drawer. */
	private static Activity openPastOrders(String email) throws Exception {
		Activity main = next(signIn(email, "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_past_orders_text));
		return main;
	}

	/** Taps an order's header to open it; the texts it then shows, header and details. */
	private static List<String> expand(ExpandableListView list, int group) throws Exception {
		// Group indexes differ from flat row positions once a group above is expanded, so the
		// group is turned into its flat position through a packed position.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.setSelection(flat);
		AppHost.settle();
		// getChildAt counts only rows on screen, so the first visible position is subtracted; for
		// example, flat 10 with first visible 7 reads child 3.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
		AppHost.settle();
		// Recomputed after the click because expanding shifts flat positions, then selected again
		// so the header and its first detail row are both laid out.
		flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.setSelection(flat);
		AppHost.settle();
		List<String> shown = texts(list.getChildAt(flat - list.getFirstVisiblePosition()));
		// The first detail row sits right under its header at flat + 1; it is the only child row
		// read.
		shown.addAll(texts(list.getChildAt(flat + 1 - list.getFirstVisiblePosition())));
		return shown;
	}
}
