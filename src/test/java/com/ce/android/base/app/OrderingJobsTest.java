/*
 * Drives ordering through the UI under Robolectric. openOrdersTab grants location, sets a
 * last-known fix, signs in and taps a store's menu button. From that tab screen the tests pick
 * pickup or delivery and a time, continue into the menu, browse catalogs and groups, customise
 * items and add them to the cart. After each step they read the order back from the API server
 * with serverOrder and check what it stored. The static helpers for waiting, tapping and reading
 * alerts are reused by other test classes. DeviceGeocoder lets typed delivery addresses resolve
 * against Places.testPlaces.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.database.DatabaseHelper;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering, part 1: from a store's "Menu & order" button to an item in the cart. */
@Config(application = OrderingJobsTest.OrderingApp.class, shadows = OrderingJobsTest.DeviceGeocoder.class,
		qualifiers = "w360dp-h1280dp")
public class OrderingJobsTest extends AppTest {

	/** A brand that orders in the app: its store list offers each store's menu and ordering. */
	public static class OrderingApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// An anonymous Brand that overrides only the menu-and-order flag; every other property
			// comes from Brand.
			return new Brand() {
				@Override
				public boolean isApplicationHasMenuOrderCapability() {
					return true;
				}
			};
		}
	}

	@Test
	public void startsAPickupOrderAtAPickedTime() throws Exception {
		Activity tab = openOrdersTab("sam@example.com", "Downtown Deli");
		// touch dispatches a down and up event pair, so the pickup button receives a gesture and
		// not just a click callback.
		touch(tab.findViewById(R.id.order_tab_layout_pickup_button));
		TextView time = tab.findViewById(R.id.pickupTime);
		// Before any choice, the pickup time shows the as-soon-as-possible text.
		assertEquals(tab.getString(R.string.time_picker_item_as_soon_as_possible_text), time.getText().toString());

		time.performClick();
		AppHost.settle();
		ExpandableListView slots = timePicker(tab);
		// The first click, at flat 0, expands group 0. Flat 2 is then group 0's second child,
		// provided that group has at least two slots.
		slots.performItemClick(null, 0, 0);
		slots.performItemClick(null, 2, 0);
		AppHost.settle();
		String picked = time.getText().toString();
		// A picked slot shows a clock time with a colon, so this checks only that a real time
		// replaced the default.
		assertTrue(picked, picked.contains(":") && !picked.equals(tab.getString(R.string.time_picker_item_as_soon_as_possible_text)));

		tab.findViewById(R.id.order_pickup_continue_button).performClick();
		AppHost.settle();
		Activity menu = next(tab);
		assertTrue(String.valueOf(menu), menu instanceof GroupListingActivity);
		// Continuing has already created the order on the server; its id is held by the
		// OrderManager singleton.
		JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
		assertEquals("PICKUP", order.path("orderType").asText());
		assertEquals("S1", order.path("locationId").asText());
		assertTrue(order.toString(), order.path("requestedFulfillTime").asText().length() > 0);
	}

	@Test
	public void keepsTheOrderWhenItsStoreTypeAndTimeArePickedAgainOnANewScreen() throws Exception {
		Activity tab = openOrdersTab("sam@example.com", "Downtown Deli");
		touch(tab.findViewById(R.id.order_tab_layout_pickup_button));
		tab.findViewById(R.id.order_pickup_continue_button).performClick();
		AppHost.settle();
		// Takes the menu activity that was started; the returned activity itself is not needed.
		next(tab);
		String orderId = OrderManager.getOrderManagerInstance().getOrderID();

		// Rebuilt from the first tab's intent, so it shows the same store.
		Activity again = Robolectric.buildActivity(OrdersTabActivity.class, tab.getIntent()).setup().get();
		AppHost.settle();
		touch(again.findViewById(R.id.order_tab_layout_pickup_button));
		again.findViewById(R.id.order_pickup_continue_button).performClick();
		AppHost.settle();
		// The same id shows that picking store, type and time again kept the order instead of
		// starting another.
		assertEquals(orderId, OrderManager.getOrderManagerInstance().getOrderID());
	}

	@Test
	public void deliversToATypedAddressAndRefusesOneTooFar() throws Exception {
		// The test expects the Ocean Parkway place to be refused for distance and the Water Street
		// place to be accepted.
		Places.testPlaces.add(new Place("P-NEAR", "200 Water Street", "New York, NY 10038", new LatLng(40.7069, -74.0036)));
		Places.testPlaces.add(new Place("P-FAR", "10 Ocean Parkway", "Brooklyn, NY 11218", new LatLng(40.6448, -73.9718)));
		// testPlaces is static, so the finally block empties it for the tests that follow, even
		// when an assertion fails.
		try {
			Activity tab = openOrdersTab("sam@example.com", "Downtown Deli");
			pickAddress(tab, "Ocean");
			assertEquals(tab.getString(R.string.orders_delivery_not_in_delivery_distance_error_message), dialogText());
			tab.findViewById(R.id.order_delivery_continue_button).performClick();
			AppHost.settle();
			// No started activity means the refused address blocked continuing.
			assertEquals(null, shadowOf(tab).peekNextStartedActivity());

			pickAddress(tab, "Water");
			assertEquals(tab.getString(R.string.time_picker_item_as_soon_as_possible_text),
					((TextView) tab.findViewById(R.id.order_delivery_time_edit_text)).getText().toString());
			tab.findViewById(R.id.order_delivery_continue_button).performClick();
			AppHost.settle();
			assertTrue(next(tab) instanceof GroupListingActivity);
			JsonNode order = serverOrder(OrderManager.getOrderManagerInstance().getOrderID());
			assertEquals("DELIVERY", order.path("orderType").asText());
			JsonNode address = order.path("delivery").path("deliveryAddress");
			assertEquals(order.toString(), "New York", address.path("city").asText());
			assertEquals("NY", address.path("state").asText());
			// Compared within 1e-6 degrees, so small floating-point changes on the way through the
			// server still pass.
			assertEquals(40.7069, address.path("lat").asDouble(), 1e-6);
		} finally {
			Places.testPlaces.clear();
		}
	}

	@Test
	public void browsesCatalogsGroupsSubGroupsAndItems() throws Exception {
		Activity menu = startPickupOrder("sam@example.com");
		GridView grid = menu.findViewById(R.id.group_list_grid_view);
		// The top level lists catalogs; tapping one replaces the grid's contents with its groups
		// in the same activity, so the same grid is read again.
		assertTrue(texts(grid).toString(), texts(grid).containsAll(Arrays.asList("Lunch", "Beers")));
		tapRow(grid, "Lunch");
		assertTrue(texts(grid).toString(), texts(grid).containsAll(Arrays.asList("Sandwiches", "Drinks")));
		tapRow(grid, "Drinks");
		// Tapping a group, unlike a catalog, starts a separate items screen.
		Activity drinks = shown(next(menu));
		List<String> shown = texts(drinks.findViewById(R.id.group_items_recycler_view));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lemonade", "$2.50", "Hot drinks")));
		// Hot drinks is a sub-group listed among the items; tapping it opens another items screen.
		tapRow(drinks.findViewById(R.id.group_items_recycler_view), "Hot drinks");
		Activity hot = shown(next(drinks));
		shown = texts(hot.findViewById(R.id.group_items_recycler_view));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Coffee", "$1.95")));
	}

	@Test
	public void addsACustomisedItemToTheCart() throws Exception {
		Activity sandwiches = openGroup(startPickupOrder("sam@example.com"), "Lunch", "Sandwiches");
		tapRow(sandwiches.findViewById(R.id.group_items_recycler_view), "Turkey Club");
		Activity item = shown(next(sandwiches));
		assertEquals("$8.50", ((TextView) item.findViewById(R.id.item_price)).getText().toString());
		// Tapping the Bread option header brings up the spinner used next; the O-WHEAT id checked
		// below is expected from its selection 1.
		tap(item.findViewById(R.id.options_container), "Bread *");
		Spinner bread = item.findViewById(R.id.customize_order_item_spinner);
		bread.setSelection(1);
		AppHost.settle();

		item.findViewById(R.id.customize_order).performClick();
		AppHost.settle();
		// The customise dialog is a DialogFragment found by its tag, and its window's decor view
		// holds the option rows.
		Dialog customize = ((DialogFragment) item.getFragmentManager().findFragmentByTag("customize_order_fragment_tag")).getDialog();
		tap(customize.getWindow().getDecorView(), "Extras");
		tapCheckBox(customize.getWindow().getDecorView(), "Extra cheese (+0.75)");
		customize.findViewById(R.id.customize_order_dialog_done_button).performClick();
		AppHost.settle();
		// The item screen shows the topping's surcharge apart from the $8.50 base price.
		assertEquals(" (+0.75)", ((TextView) item.findViewById(R.id.topping_price)).getText().toString());

		ViewGroup quantity = item.findViewById(R.id.item_quantity_picker);
		// Child 2 of the quantity picker is used as the increase control; the server check below
		// expects quantity 2.
		quantity.getChildAt(2).performClick();
		((EditText) item.findViewById(R.id.special_instructions_edittext)).setText("No mayo");
		item.findViewById(R.id.add_order_button).performClick();
		AppHost.settle();
		assertTrue(item.isFinishing());

		JsonNode line = serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems").path(0);
		assertEquals(line.toString(), "I-CLUB", line.path("itemId").asText());
		assertEquals(2, line.path("quantity").asInt());
		assertEquals("No mayo", line.path("itemInstructions").asText());
		// Option ids are searched anywhere in the line's JSON, so where they nest is not asserted.
		assertTrue(line.toString(), line.toString().contains("O-WHEAT") && line.toString().contains("O-CHEESE"));
		// A new items screen built from the same intent reads the cart summary fresh, and it
		// should show the count 2.
		Activity again = shown(Robolectric.buildActivity(GroupItemsActivity.class, sandwiches.getIntent()).setup().get());
		assertTrue(texts(again.findViewById(R.id.check_out_layout)).toString(),
				texts(again.findViewById(R.id.check_out_layout)).contains("2"));
	}

	@Test
	public void editsAnItemInTheCartOnItsDetailScreen() throws Exception {
		Activity drinks = openGroup(startPickupOrder("sam@example.com"), "Lunch", "Drinks");
		tapRow(drinks.findViewById(R.id.group_items_recycler_view), "Lemonade");
		// Adds a plain Lemonade straight from its detail screen, with no quantity change.
		shown(next(drinks)).findViewById(R.id.add_order_button).performClick();
		AppHost.settle();
		drinks.findViewById(R.id.check_out_layout).performClick();
		Activity cart = shown(next(drinks));
		((ListView) cart.findViewById(R.id.order_item_list)).getChildAt(0).findViewById(R.id.lbl_edit).performClick();
		Activity edit = shown(next(cart));
		assertEquals("Lemonade", ((TextView) edit.findViewById(R.id.item_title)).getText().toString());
		((ViewGroup) edit.findViewById(R.id.item_quantity_picker)).getChildAt(2).performClick();
		((EditText) edit.findViewById(R.id.special_instructions_edittext)).setText("Less ice");
		edit.findViewById(R.id.add_order_button).performClick();
		AppHost.settle();
		assertTrue(edit.isFinishing());

		JsonNode lines = serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems");
		// One line, not two, shows that the edit replaced the cart line instead of adding another.
		assertEquals(lines.toString(), 1, lines.size());
		assertEquals(2, lines.path(0).path("quantity").asInt());
		assertEquals("Less ice", lines.path(0).path("itemInstructions").asText());
	}

	/** The base brand orders nowhere in the app: the drawer's Menu opens its browse-only menu. */
	@Test
	@Config(application = BrandApplication.class)
	public void browsesTheBrandMenuFromTheDrawer() throws Exception {
		Activity main = next(signIn("sam@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_menu_text));
		// With the base brand, two screens start in turn: a catalog screen, then the items screen
		// it opens after its loading.
		Activity catalog = shown(next(main));
		Activity items = shown(next(catalog));
		ViewGroup list = items.findViewById(R.id.group_items_recycler_view);
		assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("Pale Ale", "Oatmeal Stout", "$6.50")));
		tapRow(list, "Oatmeal Stout");
		Activity detail = shown(next(items));
		assertEquals("Oatmeal Stout", ((TextView) detail.findViewById(R.id.item_title)).getText().toString());
		assertEquals("$6.50", ((TextView) detail.findViewById(R.id.item_price)).getText().toString());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void refusesADeliveryAddressThatIsEmptyHasNoNumberOrWasNotPicked() throws Exception {
		Activity tab = openOrdersTab("sam@example.com", "Downtown Deli");
		AutoCompleteTextView field = tab.findViewById(R.id.order_delivery_address_auto_complete_text_view);
		View proceed = tab.findViewById(R.id.order_delivery_continue_button);
		// Three refusals in turn: an empty field, text with no street number, and a full address
		// that was typed but not picked from the suggestions.
		proceed.performClick();
		AppHost.settle();
		assertEquals(tab.getString(R.string.order_delivery_empty_address_error_text), dialogText());
		field.setText("Ocean Parkway, Brooklyn");
		proceed.performClick();
		AppHost.settle();
		assertEquals(tab.getString(R.string.order_delivery_empty_street_number_error_text), dialogText());
		field.setText("10 Ocean Parkway, Brooklyn");
		proceed.performClick();
		AppHost.settle();
		// Even with a number, typed text that was never picked from the suggestions is refused.
		assertEquals(tab.getString(R.string.order_delivery_wrong_address_error), dialogText());
		// No activity was started by any of the three attempts.
		assertEquals(null, shadowOf(tab).peekNextStartedActivity());
	}

	@Test
	public void refusesAnItemWhoseMandatoryOptionIsNotChosen() throws Exception {
		Activity sandwiches = openGroup(startPickupOrder("sam@example.com"), "Lunch", "Sandwiches");
		tapRow(sandwiches.findViewById(R.id.group_items_recycler_view), "Turkey Club");
		Activity item = shown(next(sandwiches));
		item.findViewById(R.id.add_order_button).performClick();
		AppHost.settle();
		assertEquals("Please select at least 1 item(s) in Bread.", dialogText());
		// The refused add leaves the server's order with no lines.
		assertEquals(0, serverOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems").size());
	}

	/** A brand with the cached-catalog switch: the menu comes from the app's database, kept by the server's checksum. */
	public static class CachedCatalogApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// Same as OrderingApp, plus the cached-catalog flag.
			return new Brand() {
				@Override
				public boolean isApplicationHasMenuOrderCapability() {
					return true;
				}

				@Override
				public boolean isApplicationUseCachedCatalogServices() {
					return true;
				}
			};
		}
	}

	@Test
	@Config(application = CachedCatalogApp.class)
	public void browsesTheMenuFromTheCatalogCache() throws Exception {
		Activity sandwiches = openGroup(startPickupOrder("sam@example.com"), "Lunch", "Sandwiches");
		List<String> shown = texts(sandwiches.findViewById(R.id.group_items_recycler_view));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Turkey Club", "$8.50", "Veggie Wrap")));
		// Asks the server for the store's cached catalog directly and compares its checksum header
		// with the one the app saved for store S1 while browsing.
		URLConnection cached = new URL(System.getProperty("brand.baseUrl")
				+ "/incentivio-mobile-api/cachedcatalogs?clientId=base-app&storeId=S1").openConnection();
		assertEquals(cached.getHeaderField("incentivio-catalog-checksum"),
				DatabaseHelper.getDbHelper(sandwiches).getCheckSum("S1"));
	}

	// ------------------------------------------------------------------ helpers

	/** From the store list, a pickup order at Downtown Deli as soon as possible: the menu it opens. */
	static Activity startPickupOrder(String email) throws Exception {
		Activity tab = openOrdersTab(email, "Downtown Deli");
		touch(tab.findViewById(R.id.order_tab_layout_pickup_button));
		tab.findViewById(R.id.order_pickup_continue_button).performClick();
		AppHost.settle();
		// Returns the menu activity that the continue button started.
		return next(tab);
	}

	/** From the menu, a catalog's group: its items screen. */
	static Activity openGroup(Activity menu, String catalog, String group) throws Exception {
		// Both taps are on the same grid: first the catalog, then one of the groups it shows in
		// its place.
		tapRow(menu.findViewById(R.id.group_list_grid_view), catalog);
		tapRow(menu.findViewById(R.id.group_list_grid_view), group);
		return shown(next(menu));
	}

	/** A screen once the work it puts off a moment (loading its list) has run. */
	static Activity shown(Activity activity) throws Exception {
		// Moves the main looper's clock on by 2.1 s so delayed work posted within that time runs;
		// settle then drains whatever that work queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		AppHost.settle();
		return activity;
	}

	/** Taps the row of a list or grid that shows a text. */
	static void tapRow(ViewGroup list, String text) throws Exception {
		// Only children currently laid out are searched, so a row scrolled off screen is not found
		// and the test fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				// Adapter-backed lists need performItemClick to reach their item-click listener;
				// other groups, such as a RecyclerView, get a plain click on the row.
				if (list instanceof AdapterView) {
					AdapterView<?> adapterView = (AdapterView<?>) list;
					// Children are counted from the first visible row, so adding it gives the
					// adapter position; for example, first visible 3 and child 1 gives position 4.
					int position = adapterView.getFirstVisiblePosition() + i;
					adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
				} else {
					row.performClick();
				}
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No row " + text + " in " + texts(list));
	}

	/** Taps, as a finger does, the shown text: the first view that takes the tap from it up. */
	static void tap(View root, String text) throws Exception {
		// getTouchables lists the touchable views under root in tree order, and the first whose
		// texts contain the string gets the click.
		for (View v : root.getTouchables()) {
			if (texts(v).contains(text)) {
				v.performClick();
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No " + text + " to tap in " + texts(root));
	}

	/** Taps the check box whose row shows a text. */
	static void tapCheckBox(View root, String text) throws Exception {
		for (View v : root.getTouchables()) {
			// The text is looked for in the check box's parent, the row that holds both the box
			// and its label.
			if (v instanceof CheckBox && texts((View) v.getParent()).contains(text)) {
				v.performClick();
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No check box " + text + " in " + texts(root));
	}

	/** Types into the delivery address field and picks the first suggestion, as a user does. */
	static void pickAddress(Activity tab, String typed) throws Exception {
		AutoCompleteTextView field = tab.findViewById(R.id.order_delivery_address_auto_complete_text_view);
		// Focus comes first so the auto-complete field filters on the text set and offers
		// suggestions.
		field.requestFocus();
		field.setText(typed);
		// Suggestions arrive asynchronously, so this polls up to 100 times, 20 ms apart (about 2 s
		// in all), idling the main looper each time until the adapter has an entry.
		for (int i = 0; i < 100 && field.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		field.showDropDown();
		AppHost.settle();
		((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
		AppHost.settle();
	}

	/** The message of the app's alert shown last, or null. */
	static String dialogText() {
		String text = null;
		// Keeps the last shown dialog that is still showing and has the app's custom text view, so
		// dismissed and unrelated dialogs are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(R.id.custom_dialog_text);
			if (message != null && dialog.isShowing()) {
				text = message.getText().toString();
			}
		}
		return text;
	}

	/**
	 * The device's geocoder (Robolectric's knows no places): it finds the places of Places.testPlaces by their
	 * full text, with the street number, street, city, state and postal code that their address gives.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			for (Place place : Places.testPlaces) {
				// Matches only the exact text of name, a comma and space, then address, for
				// example "200 Water Street, New York, NY 10038"; partial text finds nothing.
				if (name.equals(place.getName() + ", " + place.getAddress())) {
					// "200 Water Street" splits into number "200" and street "Water Street"; "New
					// York, NY 10038" splits into city "New York" and "NY 10038", whose two parts
					// give state NY and postal code 10038.
					String[] street = place.getName().toString().split(" ", 2);
					String[] city = place.getAddress().toString().split(", ");
					Address a = new Address(Locale.US);
					a.setAddressLine(0, place.getName().toString());
					a.setFeatureName(street[0]);
					a.setThoroughfare(street[1]);
					a.setLocality(city[0]);
					a.setAdminArea(city[1].split(" ")[0]);
					a.setPostalCode(city[1].split(" ")[1]);
					a.setCountryName("United States");
					a.setLatitude(place.getLatLng().latitude);
					a.setLongitude(place.getLatLng().longitude);
					found.add(a);
				}
			}
			return found;
		}
	}

	/** Signs in, opens the drawer's Menu (the store list in menu mode) and a store's "Menu & order" button. */
	static Activity openOrdersTab(String email, String storeTitle) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The permissions and the last-known fix are in place before sign-in, so they already
		// exist when the main screen and its store list start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.71);
		here.setLongitude(-74.00);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Activity main = next(signIn(email, "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_menu_text));
		RecyclerView stores = main.findViewById(R.id.storesList);
		// Only laid-out rows are searched, so the store must be visible without scrolling.
		for (int i = 0; i < stores.getChildCount(); i++) {
			View row = stores.getChildAt(i);
			TextView title = row.findViewById(R.id.store_title);
			if (title != null && storeTitle.equals(title.getText().toString())) {
				row.findViewById(R.id.store_menu_btn).performClick();
				AppHost.settle();
				// The menu button starts the tab by intent action, so open resolves the intent to
				// a component before next reads it.
				return open(main);
			}
		}
		throw new AssertionError("No store " + storeTitle + " in " + texts(stores));
	}

	/** Opens, as Android resolves it, the activity that an activity started last by its action. */
	static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// An intent with no component gets the package manager's matching activity filled in, so
		// next can build it; intents that already name a component pass through unchanged.
		if (intent != null && intent.getComponent() == null) {
			intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0).getComponentInfo().getComponentName());
		}
		return next(from);
	}

	/** A finger's tap on a view: down, then up. */
	static void touch(View view) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t, and the up event is stamped 50 ms later; both are at
		// view-local point (1, 1).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.settle();
	}

	/** The time picker's list, once its delayed build has run. */
	static ExpandableListView timePicker(Activity activity) throws Exception {
		// Delayed work runs first, because the picker's list is built after a delay.
		shown(activity);
		DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("time_picker_fragment_tag");
		assertNotNull(picker);
		return picker.getDialog().findViewById(R.id.select_time_dialog_available_time_list_view);
	}

	/** The order as the API server holds it. */
	static JsonNode serverOrder(String orderId) throws Exception {
		// A GET on the server's orders endpoint, parsed into a Jackson tree; path then gives a
		// missing node instead of null, so absent fields fail as wrong values.
		return new ObjectMapper().readTree(new URL(System.getProperty("brand.baseUrl")
				+ "/incentivio-mobile-api/orders/" + orderId));
	}
}
