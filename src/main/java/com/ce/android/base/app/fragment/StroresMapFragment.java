/*
 * Shows stores as markers on a Google map and, when a marker is tapped, slides up a detail card
 * with the store's title, address or short description, distance, image and buttons for
 * directions, calling and the menu or ordering screens. Stores come either from the
 * LocationStoreListener set by the parent or, 3.5 seconds after onResume, from the bound
 * StoresService through loadData, whose success callback replaces the stores list. The map arrives
 * asynchronously through onMapReadyCallback, so addStoreMarkers runs both from there and whenever
 * stores change, and draws nothing while the map is still null. Each marker's tag is its index in
 * the stores field, which onMarkerClick uses to find the store for showHideMarkerDetailView and
 * initializeStoreItem. Location updates and MapView lifecycle calls follow the fragment's own
 * lifecycle.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores Map Fragment
 */
public class StroresMapFragment extends BaseFragment implements StoresListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = StroresMapFragment.class.getSimpleName();
    /**
     * Request code sent with the CALL_PHONE permission request; onRequestPermissionsResult only
     * acts on results carrying this code.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    // Member variables
    private StoresTabFragment.LocationStoreListener locationStoreListener;

    /**
     * Read from the fragment arguments in onCreateView; only compared against MENU when building
     * the extras for the orders tab and the store detail screen.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;
    /**
     * Used only by updateMapZoomLevel to delay the bounds fit; onResume posts its delayed load on
     * a separate Handler.
     */
    final Handler handler = new Handler();
    // Member variables
    private boolean isLoading = false;
    /**
     * Marker tags are indices into this list, so it must be the same list that was last passed to
     * addStoreMarkers; every caller passes this field.
     */
    private List<Store> stores = new ArrayList<>();
    private StoresService storesService = null;
    /**
     * Kept so that, after the CALL_PHONE permission is granted, onRequestPermissionsResult can
     * repeat the call to the number the user chose.
     */
    private String phoneNumber = null;

    /**
     * Detail card shown above the map; hidden on resume and on a tap on empty map, filled in by
     * initializeStoreItem when a marker is tapped.
     */
    private RelativeLayout storeDetailView;

    // Views
    Button directionButton, callStore, menuBtn;
    TextView storeDistanceTextView, storeTitleTextView, storeAddressTextView;
    ImageView iconSmall;
    LinearLayout loadingLayout;
    private MapView mMapView;
    private GoogleMap googleMap;
    /**
     * Stores may arrive before the map is ready, and addStoreMarkers skips drawing while googleMap
     * is null, so the callback draws whatever is already in stores once the map exists.
     */
    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap map) {
            googleMap = map;
            // A tap on empty map space passes null, which hides the detail card.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    showHideMarkerDetailView(null);
                }
            });

            // Marker taps are routed to onMarkerClick, which looks up the store by the marker's
            // index tag.
            googleMap.setOnMarkerClickListener(StroresMapFragment.this);

            addStoreMarkers(stores);
        }
    };
    /**
     * Shared by the no-internet and generic-error dialogs shown from loadData and
     * onStoreServiceError.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType storeListCustomAlertDialogType) {
            // Events from CUSTOM_ERROR dialogs are ignored, so only the connection and generic
            // error dialogs can trigger a reload or a sign-out.
            if (storeListCustomAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // A retry is dropped while a request is already running, so repeated taps
                        // do not send duplicate requests.
                        if (!isLoading) {
                            loadData();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing the error dialog signs the user out rather than simply
                        // closing it.
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Reference point for the distance shown on the detail card; set in onResume from the current
     * location or, when none is known, from the application's default location.
     */
    private Location location;

    /**
     * Restores the map, hides the card and starts location updates; then either reuses stores the
     * parent already holds or schedules a load once the stores service may be bound.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.v(TAG, "OnResume Called.");

        // MapView does not follow the fragment lifecycle by itself, so each lifecycle call is
        // forwarded to it here and in onPause, onDestroy and onLowMemory.
        mMapView.onResume();

        // Hide the detail view initially.
        showHideMarkerDetailView(null);

        // Paired with stopLocationUpdates in onPause so updates run only while the fragment is
        // visible.
        LocationUtil.getInstance().startLocationUpdates();

        // When the parent already has a store list, it becomes this fragment's list and is drawn
        // at once, with no service request.
        if (locationStoreListener != null && locationStoreListener.getStores() != null) {
            stores = locationStoreListener.getStores();
            addStoreMarkers(stores);
        } else {
            // The service binding can finish after onResume, so the load is attempted once 3500 ms
            // later; if the service is still not connected by then, nothing is loaded on this
            // resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Load the stores once the stores service is bound.
                    if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                        StroresMapFragment.this.storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                        if (StroresMapFragment.this.storesService != null) {

                            // This fragment becomes the service's listener before loadData, so the
                            // response reaches onStoreServiceSuccess or onStoreServiceError here.
                            StroresMapFragment.this.storesService.setStoresServiceListener(StroresMapFragment.this);
                            Log.v(TAG, "OnResume Called. Loading Data.");
                            loadData();
                        }
                    }
                }
            }, 3500);
        }

        // Taken after the load is scheduled but well before it can run; initializeStoreItem
        // measures distances from this value.
        location = LocationUtil.getInstance().getCurrentLocation();
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The brand theme name picks the layout: the CARD theme uses the card layout, whose store
        // block is set to full width, wrapped height and margins of dpToPx(0).
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.store_map_layout_card, container, false);
            CardView cardView = (CardView) view.findViewById(R.id.store_block);
            RelativeLayout.LayoutParams relateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int padLt = CommonUtils.dpToPx(0, getActivity());
            relateParams.setMargins(padLt, padLt, padLt, padLt);
            cardView.setLayoutParams(relateParams);
        } else {
            view = inflater.inflate(R.layout.store_map_layout, container, false);
        }

        // The fragment expects its arguments bundle to carry the mode under this key; without
        // arguments this call fails.
        storesFragmentMode = (StoresTabFragment.StoresFragmentMode) getArguments().getSerializable("store_fragment_mode_type");

        storeDetailView = (RelativeLayout) view.findViewById(R.id.store_detail_view);

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // The saved state is handed to the MapView, which keeps its own state across recreation.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        // An initialization failure is only printed, so the view is still returned and getMapAsync
        // is still requested.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is delivered later to onMapReadyCallback; until then googleMap stays null and
        // addStoreMarkers draws nothing.
        mMapView.getMapAsync(onMapReadyCallback);

        directionButton = (Button) view.findViewById(R.id.getDirectionButton);
        callStore = (Button) view.findViewById(R.id.geCallButton);
        menuBtn = (Button) view.findViewById(R.id.store_menu_btn);
        storeDistanceTextView = (TextView) view.findViewById(R.id.distance);
        storeTitleTextView = (TextView) view.findViewById(R.id.store_title);
        storeAddressTextView = (TextView) view.findViewById(R.id.store_address);
        iconSmall = (ImageView) view.findViewById(R.id.store_image);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) menuBtn, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) storeTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        // Either the brand setting or the global uppercase-title switch makes the store title all
        // caps.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled()) {
            storeTitleTextView.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) storeDistanceTextView, TextViewUtils.TextViewTypes.LABELS);

        TextView callText = (TextView) view.findViewById(R.id.call_text);
        // The call label is looked up optionally because not every layout variant need contain it.
        if (callText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) callText, TextViewUtils.TextViewTypes.LABELS);
        }

        // Hide the call button if the brand requires it
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
            // Hiding the whole layout removes the call button together with its surroundings; this
            // branch expects the layout to contain call_button_layout.
            LinearLayout callButtonLayout = (LinearLayout) view.findViewById(R.id.call_button_layout);
            callButtonLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills the shared detail card for one store. The same views are reused for every marker, so
     * each call overwrites text and image and re-binds every button listener to the given store.
     */
    private void initializeStoreItem(final Store store) {
        // The first display-info entry, when present, overrides the store's own title.
        if (store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0) {
            storeTitleTextView.setText(store.getDisplayInfo().get(0).getTitle());
        } else {
            storeTitleTextView.setText(store.getTitle());
        }

        String street2 = store.getAddress().getStreetAddress2();
        String shortDescription = store.getShortDescription();

        // The brand chooses between a short description and the street address; the first
        // display-info entry takes priority over the store's own short description.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                storeAddressTextView.setText(store.getDisplayInfo().get(0).getShortDescription());
            } else if (shortDescription != null) {
                storeAddressTextView.setText(shortDescription);
            }
        } else {
            if (street2 != null) {
                String address = store.getAddress().getStreetAddress1() + " " + store.getAddress().getStreetAddress2();
                storeAddressTextView.setText(address);
            } else {
                storeAddressTextView.setText(store.getAddress().getStreetAddress1());
            }
        }

        // Set the distance
        Location storeLocation = new Location("");
        storeLocation.setLatitude(store.getLatitude());
        storeLocation.setLongitude(store.getLongitude());

        // distanceTo gives meters along the earth's surface; this uses the location field set in
        // onResume.
        float distance = location.distanceTo(storeLocation);
        String distanceStr;

        // Meters are shown as kilometers or miles with up to two decimals, value and unit on
        // separate lines; for 5000 m this gives "5" km or 5000 / 1609.34 = 3.107, shown as "3.11"
        // miles.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
            distanceStr = new DecimalFormat("#.##").format((distance / 1000)) + "\n" + getString(R.string.location_list_kilometers);
        } else {
            distanceStr = new DecimalFormat("#.##").format((distance / 1609.34)) + "\n" + getString(R.string.location_list_miles);
        }

        storeDistanceTextView.setText(distanceStr);

        // Set the image
        if (store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0 && store.getDisplayInfo().get(0).getSmallImage() != null && !store.getDisplayInfo().get(0).getSmallImage().isEmpty()) {

            // The image loads asynchronously; the loading layout is hidden only when loading
            // completes.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(store.getDisplayInfo().get(0).getSmallImage()), iconSmall, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            // Without a small image in the first display-info entry, the bundled default image is
            // shown.
            iconSmall.setImageResource(R.drawable.default_image);
        }

        // Direction button
        directionButton.setTag(store);

        // The store is read from the button's tag at click time rather than from the enclosing
        // parameter.
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Store store = (Store) view.getTag();

                // The current location is read again at click time, falling back to the default
                // location, so directions start from where the user is when they tap.
                Location currentLocation = LocationUtil.getInstance().getCurrentLocation();
                if (currentLocation == null) {
                    currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }
                Log.d(TAG, "[StoresArrayAdaptor.StoresArrayAdaptorListener]Location " + currentLocation);
                // Opens a maps directions URL from the start coordinates to the store coordinates
                // through an ACTION_VIEW intent.
                final String uri = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
                final Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                getActivity().startActivity(intent);
            }
        });

        // Call button
        callStore.setTag(store);

        callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Store store = (Store) view.getTag();

                // A null or empty phone number shows an error dialog instead of calling.
                if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {
                    openCallIntent(store.getPhoneNumber());
                } else {
                    // No listener is passed, and CUSTOM_ERROR events are ignored by
                    // customAlertDialogListener anyway, so this dialog triggers no reload or
                    // sign-out.
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                }
            }
        });

        // Menu button
        menuBtn.setTag(store);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Store store = (Store) view.getTag();

                // A store has order capability when it accepts delivery or pickup orders;
                // menuButtonAvailable is always the opposite of that flag.
                boolean hasOrderCapability = false;
                boolean menuButtonAvailable = false;
                if (store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()) {
                    hasOrderCapability = true;
                }

                if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                    menuButtonAvailable = true;
                } else {
                    menuButtonAvailable = false;
                }

                // Store has order capability
                if (hasOrderCapability) {
                    // Ordering stores open the brand's orders-tab action with the store, the
                    // menu-mode flag and order capability set to true.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                        Bundle extras = new Bundle();

                        extras.putParcelable("location.store", store);
                        extras.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU ? true : false);
                        extras.putBoolean("intent_extra_store_has_order_capability", true);
                        intent.putExtras(extras);
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anfe.getMessage());
                        anfe.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.v(TAG, "[Exception:OrdersTabActivity]" + ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }
                }
                // Store does not have order capability
                else {
                    // Stores without ordering open the brand's category list; here
                    // menuButtonAvailable is always true, since neither order type is accepted.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));

                        Bundle extras = new Bundle();

                        extras.putParcelable("location.store", store);
                        extras.putBoolean("intent_extra_store_has_order_capability", false);
                        extras.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);
                        intent.putExtras(extras);
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + anfe.getMessage());
                        anfe.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.v(TAG, "[Exception:GroupListingActivity]" + ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Decides whether the menu button shows. A store accepting neither order type hides it;
        // otherwise a brand requiring login hides it for signed-out users; an employees-only brand
        // also needs cached user details whose EMPLOYEE attribute equals TRUE ignoring case; every
        // other ordering store shows it. The title gets three lines when the button is hidden and
        // two when it shows.
        if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
            menuBtn.setVisibility(View.GONE);

            // set the max lines and ellipze 
            storeTitleTextView.setMaxLines(3);
            storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // If login is required for ordering
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
                // If user is not signed in.
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                    menuBtn.setVisibility(View.GONE);

                    // set the max lines and ellipze 
                    storeTitleTextView.setMaxLines(3);
                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {
                    // User details come only from the cache, so a user whose details have not been
                    // cached yet is treated as not an employee.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");

                        if (userDetailsResponse != null) {
                            // The attribute must be present and equal TRUE ignoring case, so a
                            // value such as "true" also qualifies.
                            if (userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE") && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                menuBtn.setVisibility(View.VISIBLE);

                                if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                                    menuBtn.setText(R.string.store_menu_btn_text);
                                } else {
                                    menuBtn.setText(R.string.store_menu_and_orders_btn_text);

                                    // set the max lines and ellipze 
                                    storeTitleTextView.setMaxLines(2);
                                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            } else {
                                menuBtn.setVisibility(View.GONE);

                                // set the max lines and ellipze 
                                storeTitleTextView.setMaxLines(3);
                                storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        } else {
                            menuBtn.setVisibility(View.GONE);

                            // set the max lines and ellipze 
                            storeTitleTextView.setMaxLines(3);
                            storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    } else {
                        menuBtn.setVisibility(View.GONE);

                        // set the max lines and ellipze 
                        storeTitleTextView.setMaxLines(3);
                        storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                } else {
                    menuBtn.setVisibility(View.VISIBLE);

                    if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                        menuBtn.setText(R.string.store_menu_btn_text);
                    } else {
                        menuBtn.setText(R.string.store_menu_and_orders_btn_text);

                        // set the max lines and ellipze 
                        storeTitleTextView.setMaxLines(2);
                        storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            } else {
                menuBtn.setVisibility(View.VISIBLE);

                if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                    menuBtn.setText(R.string.store_menu_btn_text);
                } else {
                    menuBtn.setText(R.string.store_menu_and_orders_btn_text);

                    // set the max lines and ellipze 
                    storeTitleTextView.setMaxLines(2);
                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }


        // Icon small btn
        iconSmall.setTag(store);
        // Tapping the image opens StoreDetailActivity with the same two flags the menu button
        // computes, plus the menu-mode flag.
        iconSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Store store = (Store) view.getTag();

                boolean hasOrderCapability = false;
                boolean menuButtonAvailable = false;
                if (store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()) {
                    hasOrderCapability = true;
                }

                if (!store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()) {
                    menuButtonAvailable = true;
                } else {
                    menuButtonAvailable = false;
                }

                Intent intent = new Intent(getActivity(), StoreDetailActivity.class);

                Bundle extras = new Bundle();

                extras.putParcelable("location.store", store);
                extras.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU ? true : false);
                extras.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
                extras.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailable);

                intent.putExtras(extras);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Places a direct call, requesting CALL_PHONE first where runtime permissions apply; without
     * telephony only a toast is shown.
     */
    private void openCallIntent(String phoneNumber) {
        // Saved before the permission check so the permission result can repeat the call with the
        // same number.
        this.phoneNumber = phoneNumber;

        if (CommonUtils.isTelephonyEnabled(getActivity())) {
            final Intent intent = new Intent(android.content.Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));

            // From Android M on, CALL_PHONE must be granted at runtime; on a request the call
            // waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Location updates stop before the map pauses, matching the start in onResume.
        LocationUtil.getInstance().stopLocationUpdates();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Requests stores around the last known location, or the default location when none is known.
     * Without a connection a no-internet dialog with retry is shown; with no bound service or a
     * running request, nothing happens.
     */
    private void loadData() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && storesService != null) {

                // Set before the request so callbacks and retries see a load in progress.
                isLoading = true;

                Location lastLocation = getLastLocation();

                Log.d(TAG, "++++++++++++++++++++++++++ Location " + lastLocation);

                if (lastLocation == null) {
                    lastLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }

                Log.d(TAG, "++++++++++++++++++++++++++ Location " + lastLocation);

                // The StoresRequest carries the location and the fixed value 200000.
                try {
                    storesService.getStores(new StoresRequest(lastLocation, 200000));
                } catch (IncentivioException ex) {
                    ex.printStackTrace();
                    // A synchronous failure clears the flag so the retry button in the dialog can
                    // start a new request.
                    isLoading = false;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Success callback from the stores service; the parameter is the response, and its stores
     * replace the current list.
     */
    @Override
    public void onStoreServiceSuccess(StoresResponse storesService) {
        if (storesService == null) {
            Log.d(TAG, "Empty response for Stores");
        } else {
            // The response replaces the held stores; addStoreMarkers redraws every marker, so the
            // tags match the new indices.
            stores = new ArrayList<>();
            // Copied element by element into a fresh list, so later changes to this list do not
            // touch the response.
            for (Store s : storesService.getStores()) {
                stores.add(s);
            }

            addStoreMarkers(stores);

            Log.d(TAG, "Stores loaded for MAP" + stores.size());

            // Cleared only after the markers are drawn.
            isLoading = false;
        }
    }

    /**
     * A token or authorization failure asks the host to show sign-in when a listener is set; any
     * other error shows the generic dialog with retry.
     */
    @Override
    public void onStoreServiceError(IncentivioException incentivioException) {
        Log.d(TAG, "Error occurred while loading stores. " + incentivioException.getErrorMessage());
        isLoading = false;

        // Both descriptions are compared ignoring case.
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Redraws all store markers and moves the camera. It needs the map to be ready and relies on
     * the given list being the stores field, since marker tags are indices into it.
     */
    private void addStoreMarkers(List<Store> stores) {
        List<Marker> markers = new ArrayList<>();

        Location lastLocation = getLastLocation();

        if (lastLocation == null) {
            lastLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }

        // Without a map nothing is drawn; onMapReadyCallback calls this again once the map exists.
        if (googleMap != null) {
            // Markers from an earlier call are removed so each store is drawn once.
            googleMap.clear();
            for (int i=0; i < stores.size(); i++) {
                Marker marker;
                // The brand decides between the bundled marker image and the default map marker.
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()){
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.img_map_marker);
                    marker = googleMap.addMarker(new MarkerOptions()
                            .icon(icon)
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                }else{
                    marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                }

                // Tag the marker with its index in the stores list
                marker.setTag(i);

                // Only stores within the isConsiderableDistance threshold of the user's location
                // count for the bounds fit; farther stores are still drawn.
                if (isConsiderableDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), marker.getPosition().latitude, marker.getPosition().longitude)) {
                    markers.add(marker);
                }
            }

            CameraPosition cameraPosition;

            // A location of exactly 0,0 is treated as having no real position, so the camera
            // centers on the first store instead, at zoom 9.
            if (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
                if (!stores.isEmpty()) {
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude())).zoom(9).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else {
                cameraPosition = new CameraPosition.Builder().target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(9).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // When nearby stores exist the camera fits them after a delay; otherwise it zooms to
            // 18 on the first store, replacing the zoom-9 animation just started.
            if (!markers.isEmpty()) {
                updateMapZoomLevel(markers);
            } else if (!stores.isEmpty()) {
                cameraPosition = new CameraPosition.Builder().target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude())).zoom(18).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Fits the camera to the given markers 2 seconds later, after the zoom-9 animation from
     * addStoreMarkers has been started.
     */
    private void updateMapZoomLevel(final List<Marker> markers) {
        if (markers.size() > 0) {
            // newLatLngBounds without a size needs the map view to be laid out; the delayed run
            // happens after the current layout pass.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LatLngBounds.Builder b = new LatLngBounds.Builder();

                    for (Marker m : markers) {
                        b.include(m.getPosition());
                    }

                    LatLngBounds bounds = b.build();
                    //Change the padding as per needed
                    int padding = 150;
                    // The padding of 150 pixels keeps markers away from the map edges.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    // The camera jumps to the bounds and the same update is then animated.
                    googleMap.moveCamera(cu);
                    googleMap.animateCamera(cu);
                }
            }, 2000);
        }
    }

    /**
     * Computes great-circle distance with the spherical law of cosines and converts degrees of arc
     * to statute miles at 60 nautical miles per degree times 1.1515; true when that value is below
     * 321.869. Example: two points one degree of latitude apart on the same meridian give acos(cos
     * 1°) = 1°, then 60 × 1.1515 = 69.09, so true.
     */
    private boolean isConsiderableDistance(double lat1, double lon1, double lat2, double lon2) {
        // Longitude difference in degrees, converted to radians in the formula below.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc become nautical miles (× 60) and then statute miles (× 1.1515).
        dist = dist * 60 * 1.1515;

        return 321.869 > dist;
    }

    /**
     * Degrees to radians; 180 gives π.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Radians to degrees; π gives 180.
     */
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * May return null when no location is known yet; every caller falls back to the application's
     * default location.
     */
    private Location getLastLocation() {
        return LocationUtil.getInstance().getCurrentLocation();
    }

    /**
     * Only stores held by the listener at onResume are used directly, so it must be set before the
     * fragment resumes for the service load to be skipped.
     */
    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener listener) {
        this.locationStoreListener = listener;
    }

    /**
     * The marker tag is the store's index set in addStoreMarkers; returning false lets the map
     * also run its default marker behavior of centering the marker and opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        showHideMarkerDetailView(stores.get((Integer)marker.getTag()));
        return false;
    }

    /**
     * Null hides the card. A store slides the card up 150 dp over 250 ms when it was hidden, or
     * bounces it from 50 dp over 500 ms when it was already showing, then fills it via
     * initializeStoreItem.
     */
    private void showHideMarkerDetailView(Store store) {

        if (store == null) {
            // Clearing the running animation first keeps a fill-after translation from leaving the
            // card offset.
            storeDetailView.clearAnimation();
            storeDetailView.setVisibility(View.GONE);
        } else {
            storeDetailView.clearAnimation();

            if (storeDetailView.getVisibility() == View.GONE) {
                TranslateAnimation animate = new TranslateAnimation(0, 0, CommonUtils.dpToPx(150, getActivity()), 0);
                animate.setStartOffset(0);
                animate.setDuration(250);
                animate.setFillAfter(true);
                animate.setInterpolator(new AccelerateInterpolator());
                storeDetailView.startAnimation(animate);

                // Visibility is set after the animation starts, so the card appears at its start
                // position and slides into place.
                storeDetailView.setVisibility(View.VISIBLE);
            } else {
                TranslateAnimation animate = new TranslateAnimation(0, 0, CommonUtils.dpToPx(50, getActivity()), 0);
                animate.setStartOffset(0);
                animate.setDuration(500);
                animate.setFillAfter(true);
                animate.setInterpolator(new BounceInterpolator());
                storeDetailView.startAnimation(animate);
            }

            // Content is filled after the animation starts, so the card shows the new store as it
            // moves.
            initializeStoreItem(store);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            // On grant the saved number is called again, which now takes the startActivity path;
            // on denial or an empty result only a toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }

        // Results for other request codes pass straight to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
