/*
 * Hosts the store locator as a list/map tab pair. When the brand has a configurable store and no
 * list was requested, it instead skips the tabs and opens that single store directly. On the list
 * path, touching the tab buttons swaps StoreListFragment or StroresMapFragment into the content
 * area; both share locationStoreListener, so they see one store list and can reveal the tab bar.
 * On the direct path, the fragment binds OrderLocationService, fetches the configured store and
 * launches either the orders tab or the category list. A local broadcast and onResume keep the two
 * buttons' pressed state matching selectedFragment.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

/**
 * Below Class code belongs to the Locations section.
 * 
 * This is the Tab layout design which shows the List & Map buttons on top.
 * 
 * Load the Map or List Fragment depend on what button was pressed.
 * 
 * 
 */
public class StoresTabFragment extends Fragment implements View.OnTouchListener {

	private static final String TAG = StoresTabFragment.class.getSimpleName();
	/**
	 * Overwritten from the arguments; passed to child fragments and, as a boolean, to the orders
	 * activity.
	 */
	StoresFragmentMode storesFragmentMode = StoresFragmentMode.LOCATION;
	public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
	private static final String LOCATION_LIST_TAG = "LOCATION_LIST";
	private static final String LOCATION_MAP_TAG = "LOCATION_MAP";
	private boolean isOrderLocationDetailError = false;
	private OrderLocationService orderLocationService = null;
	private ProgressDialog progressDialog = null;
	/**
	 * When true, the list is shown even if the brand has a configurable store.
	 */
	private boolean shouldShowListView = false;
	private boolean isComingFromMenuDrawer = false;
	/**
	 * Holds the bindService result, so onDestroy unbinds only a connection that was actually
	 * bound.
	 */
	private boolean isOrderLocationServiceBound = false;

	public enum StoresFragmentMode {
		MENU, LOCATION
	}

	public static final String SHOULD_SHOW_LIST = "show_store_list";
	/**
	 * Tag of the child last selected; the pressed state of the buttons is derived from it.
	 */
	private String selectedFragment = LOCATION_LIST_TAG;

	private StroresMapFragment storesMapFragment = null; // Map Fragment
	private StoreListFragment storeListFragment = null; // List Fragment

	private LinearLayout customTabLayout = null;
	private Button listButton;
	private Button mapButton;

	/**
	 * One instance is given to both children, so a list stored by one is returned to the other.
	 */
	protected LocationStoreListener locationStoreListener = new LocationStoreListener() {

		List<Store> storeList = null;

		@Override
		public List<Store> getStores() {
			return storeList;
		}

		@Override
		public void setStores(List<Store> stores) {
			this.storeList = stores;
			// Shows the tab bar for more than one store, or for any count when opened from the
			// menu drawer; it never hides the bar.
			if (stores.size() > 1 || isComingFromMenuDrawer) {
				customTabLayout.setVisibility(View.VISIBLE);
			}

		}

	};
	/**
	 * Reapplies the button pressed state from selectedFragment; the intent's contents are not
	 * read.
	 */
	private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
				listButton.setPressed(true);
				mapButton.setPressed(false);
			} else {
				listButton.setPressed(false);
				mapButton.setPressed(true);
			}

		}
	};
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			// Clicks on CUSTOM_ERROR dialogs are ignored; on other types, retry reruns the store
			// fetch and dismiss only logs.
			if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
				case DISMISS: {
					Log.v(TAG, "Custom Alert Dialog dismissed.");
				}
					break;
				case RETRY: {
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					getOrderLocationDetail();
				}
					break;
				}
			}
		}
	};
	private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

		@Override
		public void onOrderLocationDetailSuccess(Store location) {
			stopProgressDialog();
			isOrderLocationDetailError = false;
			Log.d(TAG, "Received Response:" + location);
			// A null store is handled like a failed request and shows the generic error dialog.
			if (null != location) {
				loadStoreActivity(location);
			} else {
				isOrderLocationDetailError = true;
				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
						null);
			}

		}

		@Override
		public void onOrderLocationDetailError(IncentivioException error) {
			stopProgressDialog();
			isOrderLocationDetailError = true;
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
					null);
			Log.v(TAG, "Exception Occurred:" + error.getErrorMessage());
			error.printStackTrace();

		}
	};
	private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Unchecked cast: the service's binder is expected to be a LocalBinder of
			// OrderLocationService.
			orderLocationService = ((LocalBinder<OrderLocationService>) service)
					.getService();
			if (null != orderLocationService) {
				orderLocationService
						.setOrderLocationDetailListener(orderLocationDetailListener);
				
				// The first getOrderLocationDetail call only binds; this repeat sends the request
				// now that a service exists.
				getOrderLocationDetail();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared so the next getOrderLocationDetail binds again instead of calling a dead
			// service.
			orderLocationService = null;
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Creating View");

		Bundle bundle = getArguments();
		// With no arguments, the defaults stay as they are: LOCATION mode, no forced list, not
		// from the drawer. A bundle without the mode key sets storesFragmentMode to null.
		if (null != bundle) {
			this.storesFragmentMode = (StoresFragmentMode) bundle
					.getSerializable(STORE_FRAGMENT_MODE_TYPE);
			this.shouldShowListView = bundle.getBoolean(SHOULD_SHOW_LIST);
			this.isComingFromMenuDrawer = bundle
					.getBoolean("coming_from_menu_drawer");

		}
		View rootView = inflater.inflate(R.layout.store_tab_layout, container,
				false);
		customTabLayout = (LinearLayout) rootView
				.findViewById(R.id.store_tab_layout);

		listButton = (Button) rootView
				.findViewById(R.id.store_tab_layout_list_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				listButton, TextViewUtils.TextViewTypes.BUTTON);
		// Tabs react in onTouch on ACTION_DOWN rather than through click listeners.
		listButton.setOnTouchListener(this);

		mapButton = (Button) rootView
				.findViewById(R.id.store_tab_layout_map_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				mapButton, TextViewUtils.TextViewTypes.BUTTON);
		mapButton.setOnTouchListener(this);
		listButton.setPressed(true);
		mapButton.setPressed(false);

		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the buttons it updates.
		LocalBroadcastManager.getInstance(this.getActivity())
				.registerReceiver(
						locationBroadcastReceiver,
						new IntentFilter(
								"com.ce.android.base.app.util.location_util_broadcast"));
		return rootView;

	}

	
    public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		// A configurable store leads to the single-store path with the tab bar hidden, unless the
		// list was requested; otherwise the list tab loads.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isConfigurableStoreAvailable()) {
			if (shouldShowListView) {
				loadListFragment();
			} else {
				customTabLayout.setVisibility(View.GONE);
				getOrderLocationDetail();
			}

		} else {
			loadListFragment();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
			listButton.setPressed(true);
			mapButton.setPressed(false);
		} else {
			listButton.setPressed(false);
			mapButton.setPressed(true);
		}
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(this.getActivity())
				.unregisterReceiver(locationBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unbinding needs the activity, so it is skipped if the fragment is already detached.
		if (isOrderLocationServiceBound && null != getActivity()) {
			getActivity().unbindService(orderLocationServiceConnection);
			isOrderLocationServiceBound = false;
			orderLocationService = null;
		}
		super.onDestroy();
	}

	/**
	 * Has three outcomes. With no connection, it shows the NO_INTERNET dialog. With no service
	 * yet, it binds, and onServiceConnected calls back here. With a service, it requests the
	 * configured store and shows progress until orderLocationDetailListener answers.
	 */
	private void getOrderLocationDetail() {

		if (CommonUtils.isConnectionAvailable(this.getActivity())) {
			if (null != orderLocationService) {
				try {
					orderLocationService
							.setOrderLocationDetailListener(orderLocationDetailListener);
					orderLocationService
							.getOrderLocationsDetail(IncentivioAplication
									.getIncentivioAplicationInstance()
									.getBrand().getConfigurableStoreId());
					// Shown only after the request call returns, so a call that throws leaves no
					// progress dialog up.
					showProgressDialog();

				} catch (IncentivioException e) {
					isOrderLocationDetailError = true;
					Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
					e.printStackTrace();
					CommonUtils
							.displayAlertDialog(
									getFragmentManager(),
									customAlertDialogListener,
									CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
									null);
				}
			} else {
				Intent OrderLocationServiceIntent = new Intent(
						StoresTabFragment.this.getActivity(),
						OrderLocationService.class);
				isOrderLocationServiceBound = StoresTabFragment.this.getActivity().bindService(
						OrderLocationServiceIntent,
						orderLocationServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		} else {
			this.isOrderLocationDetailError = true;
			CommonUtils
					.displayAlertDialog(
							getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
							null);
		}

	}

	private void loadStoreActivity(Store store) {
		// Either flag is enough: a pickup-only store goes to the orders tab, and a store with
		// neither goes to the category list.
		boolean isStoreHasOrderCapability = ((store.isDeliveryOrdersAccepted() || store
				.isPickupOrdersAccepted()) ? true : false);
		boolean isMenuButtonNotAvailable = (((store.isDeliveryOrdersAccepted() || store
				.isPickupOrdersAccepted()) ? false : true));

		if (isStoreHasOrderCapability) {
			try {
				Intent ordersIntent = new Intent();
				ordersIntent
						.setAction(IncentivioAplication
								.getIncentivioAplicationInstance()
								.getBrand()
								.getIntentAction(
										IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
				Bundle extras = new Bundle();
				extras.putParcelable("location.store",
						store);

				// True only in MENU mode.
				extras.putBoolean(
						"intent_extra_store_fragment_is_type_menu",
						(storesFragmentMode == StoresFragmentMode.MENU) ? true
								: false);

				extras.putBoolean(
						"intent_extra_store_has_order_capability",
						true);

				ordersIntent.putExtras(extras);
				getActivity().startActivity(ordersIntent);
			} catch (ActivityNotFoundException e) {
				Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
				e.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.unable_to_load_the_activity_error_text),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
				e.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.unable_to_load_the_activity_error_text),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			try {
				Intent groupListIntent = new Intent();
				groupListIntent
						.setAction(IncentivioAplication
								.getIncentivioAplicationInstance()
								.getBrand()
								.getIntentAction(
										IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
				Bundle extras = new Bundle();
				extras.putParcelable("location.store",
						store);

				extras.putBoolean(
						"intent_extra_store_has_order_capability",
						false);

				// Inside this branch the store accepts neither delivery nor pickup, so this value
				// is always true.
				extras.putBoolean(
						"intent_extra_store_menu_button_available",
						isMenuButtonNotAvailable);

				groupListIntent.putExtras(extras);
				getActivity().startActivity(groupListIntent);
			} catch (ActivityNotFoundException e) {
				Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + e.getMessage());
				e.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.unable_to_load_the_activity_error_text),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.v(TAG, "[Exception:GroupListingActivity]" + e.getMessage());
				e.printStackTrace();
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.unable_to_load_the_activity_error_text),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private FragmentManager getStoresFragmentManager() {

		FragmentManager fragmentManager = null;
		// JELLY_BEAN is API 16, so API 17 and above use the child manager; older versions use the
		// manager this fragment belongs to.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			fragmentManager = getChildFragmentManager();
		} else {
			fragmentManager = getFragmentManager();
		}

		return fragmentManager;
	}

	private void loadListFragment() {

		FragmentManager fragmentManager = getStoresFragmentManager();

		if (fragmentManager != null) {
			Fragment listOfStoresFragment = fragmentManager
					.findFragmentByTag(LOCATION_LIST_TAG);
			// A list already present under its tag is left in place. Otherwise the cached
			// instance, or a new one, replaces whichever child is shown.
			if (listOfStoresFragment == null) {
				if (null == storeListFragment) {
					Bundle mode = new Bundle();
					mode.putSerializable(STORE_FRAGMENT_MODE_TYPE,
							storesFragmentMode);
					mode.putBoolean(
							"coming_from_menu_drawer",
							isComingFromMenuDrawer);
					storeListFragment = new StoreListFragment();
					storeListFragment
							.setLocationStoreListener(locationStoreListener);
					storeListFragment.setArguments(mode);
				}
				fragmentManager
						.beginTransaction()
						.replace(R.id.store_tab_content_layout,
								storeListFragment, LOCATION_LIST_TAG).commit();

			}
		}
		// Button state and selectedFragment are updated even when no transaction ran.
		listButton.setPressed(true);
		mapButton.setPressed(false);
		selectedFragment = LOCATION_LIST_TAG;
	}

	private void loadMapFragment() {
		FragmentManager fragmentManager = getStoresFragmentManager();
		// The map is swapped in only while the fragment tagged Locations in the outer manager is
		// visible. The buttons still switch to the map state when no swap happens.
		Fragment isTabLocation = getFragmentManager().findFragmentByTag(
				"Locations");
		// If Location fragment was visible, then only show Map fragment
		if (isTabLocation.isVisible()) {

			if (fragmentManager != null) {
				Fragment storesLocationFragment = fragmentManager
						.findFragmentByTag(LOCATION_MAP_TAG);
				if (storesLocationFragment == null) {
					if (null == storesMapFragment) {
						// Unlike the list, the map receives only the mode and not the menu drawer
						// flag.
						Bundle mode = new Bundle();
						mode.putSerializable(STORE_FRAGMENT_MODE_TYPE,
								storesFragmentMode);
						storesMapFragment = new StroresMapFragment();
						storesMapFragment
								.setLocationStoreListener(locationStoreListener);
						storesMapFragment.setArguments(mode);
					}
					fragmentManager
							.beginTransaction()
							.replace(R.id.store_tab_content_layout,
									storesMapFragment, LOCATION_MAP_TAG)
							.commit();
				}
			}
		}
		listButton.setPressed(false);
		mapButton.setPressed(true);
		selectedFragment = LOCATION_MAP_TAG;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int id = view.getId();
			if (id == R.id.store_tab_layout_list_button) {
				loadListFragment();
			} else if (id == R.id.store_tab_layout_map_button) {
				loadMapFragment();
			}
		}
		}
		// Returning true consumes every touch event, so the buttons never run their own click
		// handling and pressed state is set by hand.
		return true;
	}

	private void showProgressDialog() {
		// Only one dialog at a time: a call while one exists does nothing. It cannot be cancelled,
		// so it stays up until the listener stops it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		// If there is no activity or it is finishing, the dialog is not dismissed and the
		// reference is kept.
		if(null!=getActivity())
		{
		if (!getActivity().isFinishing() && progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}}
	}

	/**
	 * Shared by the list and map children to store and read the current store list.
	 */
	public interface LocationStoreListener {
		public List<Store> getStores();

		public void setStores(List<Store> stores);

	}

}
