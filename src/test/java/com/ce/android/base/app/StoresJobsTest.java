/*
 * Drives the store screens of a signed-in app under a brand that lists two stores a page and
 * offers menu ordering. storeList signs in, fixes the device at 40.71,-74.00 with both location
 * providers on, and opens Locations. Each test then reads the list, the map, a store's detail or
 * its order hand-off from that point. row finds a list row by one of its texts, and the last test
 * calls the stores service directly with two pages asked for before any reply.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores near the user: the list, the map, a store's detail and the hand-off to its menu. */
@Config(application = StoresJobsTest.StoresApp.class)
public class StoresJobsTest extends AppTest {

	/** A brand that orders from its menus and lists two stores a page. */
	public static class StoresApp extends BrandApplication {
		/**
		 * Returns an anonymous Brand with two overrides; the page size of 2 is what makes the list
		 * test need a second page for its third store.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public int getLocationStoreCountPerPage() {
					return 2;
				}

				@Override
				public boolean isApplicationHasMenuOrderCapability() {
					return true;
				}
			};
		}
	}

	@Test
	public void storesNearMeOnAList() throws Exception {
		// Each row reads as distance, title, description, then its buttons; the Harbor Kiosk row
		// has no Menu & Order button.
		View list = storeList().findViewById(R.id.storesList);
		// Two stores a page: the second page arrives once the list's end is in view; the app asks for title order.
		assertEquals("[5.22\nmiles, Uptown Cafe, Coffee and lunch by the park, Directions, Call, Menu & Order, "
				+ "12.58\nmiles, Harbor Kiosk, Drinks by the water (no online orders), Directions, Call, "
				+ "0.37\nmiles, Downtown Deli, Sandwiches and drinks, open around the clock, Directions, Call, Menu & Order]",
				texts(list).toString());
	}

	@Test
	public void storesOnTheMapAndAMarkerOpensItsStore() throws Exception {
		Activity main = storeList();
		// Only an ACTION_DOWN at (1,1) is dispatched to the map tab button, with no matching
		// ACTION_UP.
		main.findViewById(R.id.store_tab_layout_map_button).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHost.settle();
		// A one-element array lets the anonymous callback hand the map back, since a captured
		// local must be effectively final; map[0] is read only after the next settle.
		final GoogleMap[] map = new GoogleMap[1];
		((MapView) main.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		AppHost.settle();
		List<String> at = new ArrayList<>();
		for (Marker marker : map[0].getMarkers()) {
			at.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		// Four markers come back in this order; index 2, at 40.7128,-74.006, is the point the
		// route test uses as Downtown Deli's destination, matching the panel asserted below.
		assertEquals("[40.7812,-73.9665, 40.6413,-73.7781, 40.7128,-74.006, 40.7424,-74.006]", at.toString());

		map[0].clickMarker(map[0].getMarkers().get(2));
		AppHost.settle();
		View panel = main.findViewById(R.id.store_detail_view);
		assertEquals("[0.37\nmiles, Downtown Deli, Sandwiches and drinks, open around the clock, Directions, Call, Menu & Order]",
				texts(panel).toString());
		// The click goes to the panel's image, not to the panel, to reach the detail screen.
		panel.findViewById(R.id.store_image).performClick();
		Activity detail = next(main);
		assertEquals(StoreDetailActivity.class, detail.getClass());
		assertEquals("Downtown Deli", ((TextView) detail.findViewById(R.id.location_title)).getText().toString());
	}

	@Test
	public void storeDetailWithCallAndDirections() throws Exception {
		Activity main = storeList();
		// The Downtown Deli row is picked by its title rather than its position, so the test holds
		// whatever the list order.
		row(main.findViewById(R.id.storesList), "Downtown Deli").findViewById(R.id.store_image).performClick();
		Activity detail = next(main);
		assertEquals("[Downtown Deli, 0.37 miles, 100 Broadway,  Suite 1, New York,  NY  10005, "
				+ "Sandwiches and drinks, open around the clock, "
				+ "Our flagship deli in the financial district. Pickup and delivery at any hour., "
				+ "Directions, Call, Menu & Order, Done, Store Details]", texts(detail.getWindow().getDecorView()).toString());

		detail.findViewById(R.id.btn_route).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The start point 40.71,-74.0 is the device location set in storeList, with -74.00 printed
		// as a double; the end point is the store's own coordinates.
		assertEquals("http://maps.google.com/maps?saddr=40.71,-74.0&daddr=40.7128,-74.006", route.getDataString());
		// ACTION_CALL requires the CALL_PHONE permission, so it is granted before the Call button
		// is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		detail.findViewById(R.id.btn_call_store).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2125550101", call.getDataString());
	}

	@Test
	public void aStoreOfTheMenuStartsAnOrder() throws Exception {
		Activity main = storeList();
		row(main.findViewById(R.id.storesList), "Downtown Deli").findViewById(R.id.store_menu_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started Intent is resolved through the package manager, so the check holds whether
		// the Intent names its target class or is matched some other way.
		assertEquals(OrdersTabActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		assertEquals("S1", ((Store) intent.getParcelableExtra("location.store")).getStoreId());
		assertTrue(intent.getBooleanExtra("intent_extra_store_fragment_is_type_menu", false));
		// The same Intent, extras included, starts the order screen, which then shows the pickup
		// and delivery choices.
		Activity orders = Robolectric.buildActivity(OrdersTabActivity.class, intent).setup().get();
		AppHost.settle();
		assertEquals("[Pickup, Delivery, Delivery Address, Delivery Time, Continue]",
				texts(orders.getWindow().getDecorView()).toString());
	}

	@Test
	public void twoStoreRequestsBeforeAReplyGetOneReplyEach() throws Exception {
		storeList();
		// The service is taken from the shared ServiceConnectionsHolder after storeList has run;
		// setting the listener here points its replies at this test's list.
		StoresService service = ServiceConnectionsHolder.getInstance().getStoresService();
		final List<String> pages = new ArrayList<>();
		service.setStoresServiceListener(new StoresListener() {
			public void onStoreServiceSuccess(StoresResponse storesResponse) {
				pages.add(storesResponse.getStores().get(0).getTitle());
			}

			public void onStoreServiceError(IncentivioException e) {
				throw new AssertionError(e.getErrorDescription(), e);
			}
		});
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.71);
		here.setLongitude(-74.00);
		// Pages 0 and 1, two stores each, around the same point with a radius of 200000, are all
		// sent before the one settle, so both requests are pending at once.
		for (int number = 0; number < 2; number++) {
			Paging page = new Paging();
			page.setCount(2);
			page.setCurrentPage(number);
			service.getStores(new StoresRequest(page, here, 200000));
		}
		AppHost.settle();
		assertEquals(2, pages.size());
		// Different first titles show that each reply belongs to its own page rather than being
		// one reply delivered twice.
		assertNotEquals(pages.get(0), pages.get(1));
	}

	/** The row of a list that shows a text. */
	static View row(View list, String text) {
		// Only the list's direct children are searched, and the first whose texts contain the text
		// is returned; a miss fails with every text in the list.
		ViewGroup rows = (ViewGroup) list;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(text)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/** Signs in, puts the device by the seed's stores with location on, and opens the drawer's Locations. */
	static Activity storeList() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.71);
		here.setLongitude(-74.00);
		// The fix is stamped with the current time, and the same fix is set as the last known
		// location for both the GPS and network providers, so whichever provider the app reads
		// gives 40.71,-74.00.
		here.setTime(System.currentTimeMillis());
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, here);
		}
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_locations_text));
		return main;
	}
}
