/*
 * Shows a paged, optionally time-filtered list of stores in a RecyclerView and sends taps on a
 * store to ordering, menu, detail, directions or calling. Pages come from OrderLocationService,
 * which is bound in onViewCreated. Its connection callback calls loadOrderLocations, which
 * advances the shared paging object and sets isLoading; the reply arrives in
 * onOrderLocationSuccess or onOrderLocationError, which append or step back and then clear
 * isLoading. Scrolling to the end, swipe-to-refresh and the retry button of the error dialog each
 * start another load through the same path. A second stores service, reached through
 * ServiceConnectionsHolder under type 17, is asked for the same next page, but its listener only
 * steps the page counter back.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.util.LocalBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnRefreshListener for pull-to-refresh and OrderLocationListener so that the bound
 * OrderLocationService can hand each page of results straight to this fragment.
 */
public class StoreListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OrderLocationListener {

    private static final String TAG = StoreListFragment.class.getSimpleName();
    /**
     * Taken from ServiceConnectionsHolder once the stores service reports connected, and cleared
     * again when it disconnects; its replies go to storesListener.
     */
    private StoresService storesService = null;

    /**
     * Argument key under which the caller passes a StoresTabFragment.StoresFragmentMode;
     * onCreateView reads the arguments without a null check, so the fragment must be created with
     * a Bundle.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";

    /**
     * The single list the adapter shows: each reply appends to it, filterStores rewrites it in
     * place, and onRefresh replaces it with a new list and a new adapter.
     */
    private List<Store> stores = new ArrayList<>();
    private StoresRecyclerViewAdaptor adapter;

    private StoresTabFragment.StoresFragmentMode storesFragmentMode;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView storesRecyclerView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Null means no page has been requested yet. Each load increments currentPage before sending,
     * each failure decrements it, and a successful order-location reply replaces the object with
     * the server's Paging.
     */
    private Paging paging = null;
    /**
     * True from the moment a request is sent until its reply or error arrives; it blocks
     * overlapping loads from scrolling, retry and the two loaders, which all share paging.
     */
    private boolean isLoading = false;

    private Context context;
    private View rootView;
    /**
     * Read from the coming_from_menu_drawer argument. When true, the single-store behaviour that
     * finishes the activity or jumps straight to ordering is skipped.
     */
    private boolean isComingFromMenuDrawer = false;

    private StoresTabFragment.LocationStoreListener locationStoreListener;
    /**
     * Holds the outer padding, which is removed as soon as stores are present.
     */
    private LinearLayout mainLayout;

    @Override
    public void onResume() {

        super.onResume();

        // onOrderLocationSuccess removes the same padding on every reply, so this only matters
        // when the view comes back with stores already loaded.
        if (stores.size() > 0)
            mainLayout.setPadding(0, 0, 0, 0);

        // With exactly one store and no menu-drawer entry, the host activity is closed and
        // location updates are not started. Otherwise updates start here and are stopped again in
        // onPause.
        if (stores.size() == 1 && !isComingFromMenuDrawer)
            getActivity().finish();
        else
            //Location updates
            LocationUtil.getInstance().startLocationUpdates();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The inflated view is kept in rootView, so a later onCreateView reuses the same views
        // rather than inflating them again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.stores, container, false);
            storesRecyclerView = (RecyclerView) rootView.findViewById(R.id.storesList);
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.stores_swipe_container);
            mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        }

        //Check for Location permissions
        checkForLocationPermissions(true);

        //Set the context
        context = getActivity();

        //Set and initialize stores limit variable
        storeLimit = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLocationStoreCountPerPage();

        // getArguments() is used without a null check, so an argument Bundle carrying the mode is
        // required.
        Bundle args = getArguments();
        storesFragmentMode = (StoresTabFragment.StoresFragmentMode) args.getSerializable(STORE_FRAGMENT_MODE_TYPE);
        isComingFromMenuDrawer = args.getBoolean("coming_from_menu_drawer");

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.action_bar_background_color));
        }
        //Filter stores based on time
        filterStores();

        //Declare the adapter
        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer);
        adapter.setStoreFragmentMode(storesFragmentMode);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        linearLayoutManager.scrollToPosition(0);
        storesRecyclerView.setLayoutManager(linearLayoutManager);
        storesRecyclerView.setHasFixedSize(true);
        storesRecyclerView.setNestedScrollingEnabled(false);
        storesRecyclerView.setAdapter(adapter);
        // The scroll listener requests the next page once the end of the list becomes visible.
        storesRecyclerView.addOnScrollListener(onScrollListener);

        // Pulling down calls onRefresh, which restarts paging from page 0.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                R.color.progress_black,
                R.color.progress_gray,
                R.color.progress_black,
                R.color.progress_gray);

        return rootView;
    }

    /**
     * Keeps only stores whose pickup hours for today contain the current time, after moving the
     * window earlier by the store's processing time. The list is changed in place, so the adapter
     * that holds it needs a notify afterwards.
     */
    private void filterStores() {

        // Runs only when there are stores and the brand enables time-based filtering; otherwise
        // the list is left untouched.
        if (stores != null
                && stores.size() > 0
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()) {
            List<Store> filteredStores = new ArrayList<Store>(0);
            Calendar calanderTime = Calendar.getInstance();
            // Today's day name in English, such as Monday, matched case-insensitively against each
            // OrderHours day of week.
            String dayText = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calanderTime.getTime());
            Date startTime, endTime;
            for (Store store : stores) {

                // Stores without pickup hours never reach filteredStores, so filtering removes
                // them.
                if (store.getPickupOrderHours() != null && store.getPickupOrderHours().size() > 0) {

                    for (OrderHours orderHours : store.getPickupOrderHours()) {


                        if (orderHours.getDayOfWeek().equalsIgnoreCase(dayText)) {
                            try {

                                // Pickup processing time is taken as minutes and turned into
                                // milliseconds; both ends of the window are moved earlier by this
                                // amount.
                                int processionTime = store.getPickupProcessingTime() * 60 * 1000;

                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                // Example: hours 09:00:00 to 21:00:00 with 15 minutes of
                                // processing give a window of 08:45:00 to 20:45:00, so at 20:50:00
                                // the store is dropped.
                                endTime = new Date(sdf.parse(orderHours.getEndTime()).getTime() - processionTime);
                                startTime = new Date(sdf.parse(orderHours.getStartTime()).getTime() - processionTime);

                                // The current time is formatted and parsed again with the same
                                // pattern, so it carries the same date as the parsed hours and
                                // only the time of day is compared.
                                Date currentTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(calanderTime.getTime()));

                                // Both comparisons are strict, so a time exactly at the shifted
                                // start or end does not keep the store.
                                if (startTime.before(currentTime) && endTime.after(currentTime)) {
                                    filteredStores.add(store);
                                }
                            } catch (ParseException e) {
                                // An hours entry that cannot be parsed is skipped; another entry
                                // for the same day can still keep the store.
                                e.printStackTrace();
                            }

                        }

                    }

                }
            }

            // Rewritten in place rather than replaced, so an adapter already holding this list
            // shows the filtered content after its next notify.
            stores.clear();
            stores.addAll(filteredStores);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadStores runs before the order location service is bound; the first page of the
        // visible list is requested from that service's connection callback.
        super.onViewCreated(view, savedInstanceState);
        //Bind to the stores service (used by the map when the list has not delivered)
        loadStores();
        //Bind to the location service
        getActivity().bindService(new Intent(getActivity(), OrderLocationService.class), orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pairs with the start of location updates in onResume.
     */
    @Override
    public void onPause() {
        //Stop location updates
        LocationUtil.getInstance().stopLocationUpdates();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each unbind has its own try block, so a failure in the first does not prevent the second
        // unbind or super.onDestroy.
        try {
            //Check if service is connected and then unbind
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                // 17 is the same service type bound in loadStores and matched in
                // serviceConnectionsHolderListener.
                IncentivioAplication.getIncentivioAplicationInstance().unbindService(17);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            //Unbind service
            getActivity().unbindService(orderLocationServiceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        //Clear the paging information
        paging = null;

        // A new list is used, so the old adapter keeps the old list; that is why a new adapter is
        // installed below.
        stores = new ArrayList<>();

        filterStores();
        // The new adapter is built over the fresh empty list and gets the same mode and drawer
        // flag as the one made in onCreateView.
        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer);
        adapter.setStoreFragmentMode(storesFragmentMode);

        storesRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //Reset isLoading
        isLoading = false;

        //Load stores
        loadOrderLocations();
    }

    /**
     * Requests the next page from OrderLocationService and, depending on how many stores are
     * already shown, shows progress or takes a single-store shortcut. Nothing is sent while a load
     * is running or before the service is bound; without a network the retry dialog is shown
     * instead.
     */
    private void loadOrderLocations() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {


            if (!isLoading && orderLocationService != null) {

                isLoading = true;

                // The first call asks for page 0 with storeLimit stores; each later call asks for
                // the page after the current one, so currentPage 2 becomes 3.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(storeLimit);
                    paging.setCurrentPage(0);
                } else {
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }

                Location location = getLastLocation();
                Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);
                // The device location can be missing, or the fragment may be detached, in which
                // case the application's default location is used.
                if (location == null) {
                    location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }
                Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);

                try {
                    // The reply comes back through onOrderLocationSuccess or onOrderLocationError,
                    // which correct paging and clear isLoading.
                    orderLocationService.getOrderLocations(new StoresRequest(paging, location, 200000));

                    // The checks below look at stores as they were before this request was sent.
                    // With no stores yet, the pull-to-refresh spinner is turned on after 100 ms.
                    if (stores.size() == 0) {
                        //Show the refresh indicator after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        }, 100);
                    } else if (stores.size() == 1 &&
                            IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() != null ||
                            isComingFromMenuDrawer) {

                        // Reached when there is one store and the brand has a configured store id,
                        // or whenever the fragment came from the menu drawer, because && binds
                        // tighter than || in the condition above.
                        adapter.setShowLoader(true);
                        adapter.notifyDataSetChanged();
                    } else if (stores.size() == 1 &&
                            IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() == null) {

                        // One store and no configured store id: ordering opens directly if the
                        // store takes delivery or pickup orders, otherwise the user is told that
                        // no store supports ordering.
                        if (stores.get(0).isDeliveryOrdersAccepted() || stores.get(0).isPickupOrdersAccepted()) {

                            try {
                                Intent ordersIntent = new Intent();
                                // The action string comes from the brand, so the target is
                                // resolved by intent filter; when nothing matches,
                                // ActivityNotFoundException is caught below and a toast is shown.
                                ordersIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                                Bundle data = new Bundle();
                                // These extras match the ones built for BUTTON_MENU in
                                // onItemClicked, so the orders screen receives the same keys from
                                // both paths.
                                data.putParcelable("location.store", stores.get(0));
                                data.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                                data.putBoolean("intent_extra_store_has_order_capability", true);
                                ordersIntent.putExtras(data);
                                //Open the Order Tab Activity
                                getActivity().startActivity(ordersIntent);
                            } catch (ActivityNotFoundException ex) {
                                Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + ex.getMessage());
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Log.v(TAG, "[Exception:OrdersTabActivity]" + ex.getMessage());
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                        }
                    } else {
                        // Two or more stores: a loader row is shown at the end of the list until
                        // the reply arrives.
                        adapter.setShowLoader(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (IncentivioException e) {
                    // If the request cannot be sent, isLoading is cleared so that a later scroll
                    // or refresh can try again.
                    e.printStackTrace();
                    isLoading = false;
                }
            }

        } else {
            // The NO_INTERNET dialog reports to customAlertDialogListener, whose RETRY starts a
            // refresh.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Asks the stores service for the next page, binding that service first if
     * ServiceConnectionsHolder does not have it yet. The holder listener is registered on every
     * call so that the connection callback can come back into this method.
     */
    private void loadStores() {

        //Register the service connection event
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        //Check for network connection
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            // Not connected yet: bind type 17 and let serviceConnectionsHolderListener call
            // loadStores again once it connects.
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {

                storesService = ServiceConnectionsHolder.getInstance().getStoresService();

                if (storesService != null) {

                    //Set the stores listener
                    storesService.setStoresServiceListener(storesListener);

                    // Also waits for the order location service and uses the shared isLoading and
                    // paging, so this request competes with loadOrderLocations for the same page
                    // number.
                    if (!isLoading && orderLocationService != null) {

                        isLoading = true;

                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(storeLimit);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Location location = getLastLocation();
                        Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);
                        if (location == null) {
                            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                        }
                        Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);

                        try {
                            // The reply goes to storesListener, which steps the page back again.
                            storesService.getStores(new StoresRequest(paging, location, 200000));
                        } catch (IncentivioException e) {
                            e.printStackTrace();
                            isLoading = false;
                        }
                    }
                }
            } else {
                //Bind to the stores service
                IncentivioAplication.getIncentivioAplicationInstance().bindService(17);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderLocationSuccess(StoresResponse storesResponse) {

        mainLayout.setPadding(0, 0, 0, 0);
        // A null reply undoes the page step made by loadOrderLocations; paging is not null here
        // because that method set it before sending.
        if (storesResponse == null) {
            Log.d(TAG, "Empty response for Stores");
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
        } else {

            Log.d(TAG, "Stores [" + storesResponse.getStores() + "] retrieved successfully");

            if (storesResponse.getStores().size() > 0) {

                // A reply with more than one store resets the dont_show_location_enable_popup
                // preference to false.
                if (storesResponse.getStores().size() > 1)
                    CommonUtils.saveBooleanPreference(getActivity(), "dont_show_location_enable_popup", false);

                // Only stores not already in the list are appended, so a page fetched twice does
                // not double its entries.
                stores.addAll(getNonDuplicateValues(storesResponse.getStores()));

                // Filtering runs over the whole accumulated list, not only the new page.
                filterStores();

                if (stores.size() > 0) {
                    // With location services off, the list is sorted by Store's natural order, a
                    // fresh adapter is installed and the list is stored on the application object;
                    // with location on, the existing adapter is only notified.
                    if (!LocationUtil.getInstance().isLocationServicesEnabled()) {
                        Collections.sort(stores);
                        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer);
                        adapter.setStoreFragmentMode(storesFragmentMode);
                        storesRecyclerView.setAdapter(adapter);
                        IncentivioAplication.getIncentivioAplicationInstance().setStores(stores);
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else {
                    // Every store was filtered out: outside the menu drawer, with time filtering
                    // on, a dialog is shown whose button closes the activity whatever the button
                    // event.
                    if (!isComingFromMenuDrawer && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled())
                        CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                            @Override
                            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                                getActivity().finish();
                            }
                        }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                }
            }

            // The server's paging replaces the local object, so currentPage and totalPages for the
            // scroll check come from the reply; this also happens when the page held no stores.
            paging = storesResponse.getPaging();
            Log.d(TAG, "Stores loaded");

            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
            // Hands over the same list object the adapter shows, not a copy made here.
            locationStoreListener.setStores(stores);
        }
    }

    /**
     * Returns the entries of storesList that the current list does not contain, compared by
     * Store.equals; repeats inside storesList itself are kept. Example: current [A, B] and reply
     * [B, C] give [C].
     */
    private List<Store> getNonDuplicateValues(List<Store> storesList) {
        List<Store> finalStoreList = new ArrayList<Store>();

        for (Store store : storesList) {
            if (!stores.contains(store))
                finalStoreList.add(store);
        }

        return finalStoreList;
    }

    @Override
    public void onOrderLocationError(IncentivioException storesError) {

        // Undoes the page step so that the next scroll asks for the same page again; paging was
        // set by loadOrderLocations before the request.
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setShowLoader(false);
            adapter.notifyDataSetChanged();
        }

        //Check for invalid token error
        if (storesError != null && storesError.getErrorDescription() != null &&
                (storesError.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                        storesError.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            // An invalid_token or unauthorized description, in any letter case, asks the host to
            // load sign-in. Any other error shows GENERIC_ERROR through customAlertDialogListener,
            // where RETRY refreshes and DISMISS forces a sign-out.
            Log.d(TAG, "Error occurred while loading stores. " + storesError.getErrorMessage());

            //Request app to load sign in
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        } else
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

    }

    /**
     * Loads the next page when the end of the list is reached while nothing is loading.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            // The end counts as reached when the first fully visible position plus the attached
            // child count reaches the item count: with 20 items, first fully visible 15 and 5
            // children, 15 + 5 >= 20 loads more. findFirstCompletelyVisibleItemPosition returns -1
            // when no item is fully visible.
            if (!isLoading && (firstVisibleItem + visibleItemCount) >= totalItemCount) {

                // Before the first response paging is still null, so a load is allowed. After
                // that, the server's total page count limits further loads to the last page. With
                // exactly one store one more page is asked for: that request is what runs the
                // single-store shortcut in loadOrderLocations.
                if (paging == null
                        ||
                        paging.getTotalPages() > paging.getCurrentPage() + 1
                        || (stores.size() == 1 && paging.getTotalPages() > paging.getCurrentPage())) {

                    // Example: totalPages 3 and currentPage 1 allow a load of page 2; at
                    // currentPage 2 the middle test is 3 > 3 and fails.
                    Log.d(TAG, "Loading");
                    loadOrderLocations();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Returns null while the fragment is not attached, so callers fall back to the default
     * location.
     */
    private Location getLastLocation() {
        Location location = null;

        if (isAdded()) {
            location = LocationUtil.getInstance().getCurrentLocation();
        }

        return location;
    }

    private StoresListener storesListener = new StoresListener() {
        @Override
        public void onStoreServiceSuccess(StoresResponse storesResponse) {
            Log.d(TAG, "Received response: " + storesResponse);
            // The list is not changed by this response, so the page step of loadStores is undone.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
        }

        @Override
        public void onStoreServiceError(IncentivioException storesError) {
            // paging is not null here because loadStores set it before sending; like success, an
            // error steps the page back.
            Log.d(TAG, "Error occurred while loading stores. " + storesError.getErrorMessage());
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
        }
    };

    /**
     * Handles the button types a store row reports, opening a screen or another app for the tapped
     * store.
     */
    private StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener = new StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener() {

        @Override
        public void onItemClicked(StoresRecyclerViewAdaptor.StoreButtonType storeButtonType, Store store) {

            boolean isStoreHasOrderCapability = false;
            boolean isMenuButtonNotAvailable = false;

            // isMenuButtonNotAvailable is always the negation of isStoreHasOrderCapability; both
            // follow from whether the store accepts delivery or pickup orders.
            if (store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()) {
                isStoreHasOrderCapability = true;
                isMenuButtonNotAvailable = false;
            } else {
                isStoreHasOrderCapability = false;
                isMenuButtonNotAvailable = true;
            }

            switch (storeButtonType) {

                case BUTTON_MENU:

                    // Stores that take orders open the orders tab; others open the category list,
                    // with both flags passed so that screen is told ordering is off.
                    if (isStoreHasOrderCapability) {
                        try {

                            Intent ordersIntent = new Intent();
                            ordersIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                            Bundle data = new Bundle();
                            data.putParcelable("location.store", store);
                            data.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                            data.putBoolean("intent_extra_store_has_order_capability", true);
                            ordersIntent.putExtras(data);
                            //Open the Order Tab Activity
                            getActivity().startActivity(ordersIntent);
                        } catch (ActivityNotFoundException ex) {
                            Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + ex.getMessage());
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.v(TAG, "[Exception:OrdersTabActivity]" + ex.getMessage());
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        try {
                            Intent groupActivityIntent = new Intent();
                            groupActivityIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                            Bundle data = new Bundle();
                            data.putParcelable("location.store", store);
                            data.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            data.putBoolean("intent_extra_store_menu_button_available", isMenuButtonNotAvailable);
                            groupActivityIntent.putExtras(data);
                            //Open the category list
                            getActivity().startActivity(groupActivityIntent);
                        } catch (ActivityNotFoundException ex) {
                            Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + ex.getMessage());
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.v(TAG, "[Exception:GroupListingActivity]" + ex.getMessage());
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }

                    }

                    break;

                case BUTTON_DETAIL:
                    Intent gotoDetail = new Intent(getActivity(), StoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("location.store", store);
                    // The detail screen always gets the menu-mode flag and both capability flags,
                    // whatever the store supports.
                    bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                    bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                    bundle.putBoolean("intent_extra_store_menu_button_available", isMenuButtonNotAvailable);
                    gotoDetail.putExtras(bundle);
                    getActivity().startActivity(gotoDetail);
                    break;

                case BUTTON_DIRECTION:
                    //Get the current location
                    Location currentLocation = LocationUtil.getInstance().getCurrentLocation();

                    // When there is no device fix, the default location is used as the route
                    // origin.
                    if (currentLocation == null) {
                        currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }

                    Log.d(TAG, "[StoresArrayAdaptor.StoresArrayAdaptorListener]Location " + currentLocation);


                    // Builds a Google Maps directions query with the origin as saddr and the store
                    // as daddr; ACTION_VIEW lets whichever app handles the link open it.
                    String uri = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    getActivity().startActivity(intent);

                    break;

                case BUTTON_CALL_PHONE:

                    //If phone number is available then call it
                    if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase(""))
                        openCallIntent(store.getPhoneNumber());

                    else
                        //Display a dialog message that no phone number is available
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                    break;

                default:
                    break;
            }
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs are ignored. For the others, DISMISS forces a sign-out and
            // RETRY restarts loading from page 0 unless a load is already running.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {

                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(getActivity());
                        break;

                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (!isLoading) {
                            // onRefresh does not turn the spinner on itself, so it is turned on
                            // here first.
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Null until the service connection delivers it and again after a disconnect;
     * loadOrderLocations and loadStores send nothing while it is null.
     */
    private OrderLocationService orderLocationService = null;

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the SDK's LocalBinder, and the fragment registers itself as
            // listener before the first page is requested.
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationListener(StoreListFragment.this);
                loadOrderLocations();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };

    /**
     * Page size from the brand, read in onCreateView before any request is built.
     */
    private int storeLimit;

    /**
     * Must be called before the first successful reply, because onOrderLocationSuccess uses the
     * listener without a null check.
     */
    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener mLocationStoreListener) {
        locationStoreListener = mLocationStoreListener;
    }

    /**
     * Reacts only to type 17: on connection it takes the service, attaches storesListener and
     * calls loadStores again; on disconnection it clears the reference.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceType) {
            //17 is the stores service
            if (serviceType == 17) {
                Log.v(TAG, "Starting stores service.");
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                if (storesService != null) {

                    //Set the stores listener
                    storesService.setStoresServiceListener(storesListener);

                    // loadStores now finds the service connected and sends its request.
                    loadStores();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceType) {
            if (serviceType == 17) {
                storesService = null;
            }
        }

    };

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE
     * request.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    /**
     * Remembers the number so the call can be placed once the permission is granted.
     */
    private String phoneNumber = null;

    /**
     * Places a call directly. On Android M and later the CALL_PHONE runtime permission is needed;
     * if it is missing, this method asks for it and stops, and onRequestPermissionsResult calls it
     * again with the stored number.
     */
    private void openCallIntent(String phoneNo) {

        // Devices without telephony get a toast instead of a call.
        if (CommonUtils.isTelephonyEnabled(getActivity())) {

            phoneNumber = phoneNo;

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(callIntent);
                }
            } else {
                startActivity(callIntent);
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {

            // grantResults is empty when the request is cancelled, which counts as a denial; on a
            // grant, the stored number is retried and the permission check now passes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }

        }

        // Other request codes pass straight to the base class, which also sees this one after it
        // is handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
