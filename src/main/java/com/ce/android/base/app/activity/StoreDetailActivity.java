/*
 * Shows the details of one store handed in through the launching intent: its title, descriptions,
 * formatted address, distance from the user and an image. It also offers buttons to get a route,
 * call the store, close the screen and open the menu or ordering screen. onCreate picks the layout
 * from the brand theme, reads the store and three flags from the extras, and resolves the user's
 * location, falling back to the application default. initUI then fills the views and attaches
 * every listener. Calling runs through openCallIntent, which on Android M and above may ask for
 * CALL_PHONE and pick up again in onRequestPermissionsResult using the saved phoneNumber field.
 * startActivity, startActivityForResult and finish are overridden so that each navigation plays a
 * transition animation.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;

public class StoreDetailActivity extends Activity {

    /**
     * Read from an intent extra; when false, initUI's last block hides the menu button even if the
     * login and employee checks made it visible.
     */
    private boolean isStoreFragmentMenuType;
    /**
     * Chooses the menu button label in onCreate and which intent action the button fires; it is
     * also forwarded to the next screen under the same extra key.
     */
    private boolean isStoreHasOrderCapability;

    private TextView locationTitle;
    private ImageView storeImage;
    private TextView distance;
    private TextView description;
    private TextView locationUrl;
    private TextView address1;
    private Button route;
    private Button callStore;
    private Button done;
    private Button viewMenuBtn;
    /**
     * The user's current location, or the application default when none is known; it is the origin
     * for both the distance text and the route request.
     */
    private Location location;
    private View loadingLayout;
    private String menuBtnText;
    /**
     * Cached width used by getItemWidth to scale the image height; 0 means it has not been
     * measured yet.
     */
    private int deviceWidth = 0;
    private FrameLayout imageContainerFrameLayout;
    /**
     * When true, the menu button is set GONE and no click listener is attached to it.
     */
    private boolean isMenuButtonNotAvailable;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult so that only
     * the call permission result is acted on.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9698;
    /**
     * Holds the number between the permission request and its asynchronous result, so the call can
     * be retried once permission is granted.
     */
    private String phoneNumber=null;
    private Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme name is compared to "CARD" ignoring case to choose the card layout. Both
        // layouts must contain the view IDs that initUI looks up.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.store_detail_layout_card);
        }else{
            setContentView(R.layout.store_detail_layout);
        }

        setTitle(getString(R.string.store_detail));
        // Replace the system "up" indicator with the brand back button
        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        // getIdentifier returns 0 when the ID does not exist, and findViewById can return null, so
        // the icon swap is skipped in either case.
        if (upId > 0) {
            ImageView up = (ImageView) findViewById(upId);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }
        // The same "location.store" key is used later when the store is passed on to the menu or
        // orders screen.
        store = (Store) getIntent().getParcelableExtra("location.store");
        isStoreFragmentMenuType = getIntent().getBooleanExtra("intent_extra_store_fragment_is_type_menu", false);
        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        isMenuButtonNotAvailable = getIntent().getBooleanExtra("intent_extra_store_menu_button_available", false);


        // Order capability only changes the label text here; whether the button is shown is
        // decided in initUI.
        if(isStoreHasOrderCapability){
            menuBtnText = getResources().getString(R.string.store_menu_and_orders_btn_text);

        } else {
            menuBtnText = getResources().getString(R.string.store_menu_btn_text);
        }

        location = LocationUtil.getInstance().getCurrentLocation();
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
        // initUI runs last because it reads the flags, menuBtnText and location set above.
        initUI();
    }


    /**
     * The action bar Up arrow takes the same path as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onBackPressed() {
       backToHome();
    }

    /**
     * Sets the coming-from-store-detail flag on the application instance before finishing, so code
     * that reads the flag later sees it set. The Done button calls finish directly and does not
     * set it.
     */
    private void backToHome() {

        IncentivioAplication.getIncentivioAplicationInstance().setComingFromStoreDetail(true);
        finish();
    }

    /**
     * Binds and styles the views, decides which buttons are visible, fills the store details and
     * attaches all click listeners. Everything it touches must already be set by onCreate.
     */
    private void initUI() {

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
            // hide launcher icon
            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }
        CommonUtils.centerActionBarTitle(StoreDetailActivity.this);

        locationTitle = (TextView) findViewById(R.id.location_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),locationTitle, TextViewUtils.TextViewTypes.TITLE);
        // Title capitals are turned on if either the brand setting or the global uppercase-titles
        // setting asks for them.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled() ) {
            locationTitle.setAllCaps(true);
        }
        distance = (TextView) findViewById(R.id.distance);
        CommonUtils.setTextViewStyle(getApplicationContext(),distance, TextViewUtils.TextViewTypes.LABELS);
        description = (TextView) findViewById(R.id.location_description1);
        CommonUtils.setTextViewStyle(getApplicationContext(),description, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        TextView callTextView = (TextView) findViewById(R.id.call_text);
        // Not every layout contains call_text, so it is styled only when present.
        if(callTextView != null ) {
            CommonUtils.setTextViewStyle(getApplicationContext(),callTextView, TextViewUtils.TextViewTypes.LABELS);
        }
        locationUrl = (TextView) findViewById(R.id.location_description2);
        CommonUtils.setTextViewStyle(getApplicationContext(),locationUrl, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        address1 = (TextView) findViewById(R.id.location_address_1);
        CommonUtils.setTextViewStyle(getApplicationContext(),address1, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        storeImage = (ImageView) findViewById(R.id.store_image);


        route = (Button) findViewById(R.id.btn_route);

        callStore = (Button) findViewById(R.id.btn_call_store);
        done = (Button) findViewById(R.id.btn_done);
        viewMenuBtn = (Button) findViewById(R.id.store_detail_menu_btn);
        // Visibility decision tree for the menu button. For example, with login required, a
        // signed-in user, employees-only ordering and cached user details whose EMPLOYEE attribute
        // is "true", the button is shown. A missing session, a missing cache entry, null details
        // or any other attribute value hides it. If login is not required, the button is always
        // shown here.
        if(isMenuButtonNotAvailable){
            viewMenuBtn.setVisibility(View.GONE);
        }else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {// If user is not logged in we don't show Menu button
                    viewMenuBtn.setVisibility(View.GONE);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) { // We should show menu button only if user is registered as an employee
                    if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                        if (userDetailsResponse != null) {
                            // The attribute is compared ignoring case, so "TRUE" and "true" both
                            // count.
                            if (userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE")
                                    && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                viewMenuBtn.setVisibility(View.VISIBLE);
                                CommonUtils.setTextViewStyle(getApplicationContext(),viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);

                            } else {
                                viewMenuBtn.setVisibility(View.GONE);
                            }
                        } else {
                            viewMenuBtn.setVisibility(View.GONE);
                        }
                    } else {
                        viewMenuBtn.setVisibility(View.GONE);
                    }
                } else {
                    viewMenuBtn.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getApplicationContext(),viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);
                }
            } else {
                viewMenuBtn.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(),viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);
            }
        }

        // INVISIBLE keeps the call button's space in the layout, whereas GONE would collapse it.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
            LinearLayout callButtonLayout = (LinearLayout) findViewById(R.id.call_button_layout);
            callButtonLayout.setVisibility(View.INVISIBLE);
        }

        loadingLayout = findViewById(R.id.loading_layout);
        imageContainerFrameLayout = (FrameLayout) findViewById(R.id.store_detail_frame_layout);

        // With no store, the text views keep their layout defaults and the loading layout is never
        // hidden.
        if (store != null) {

            // The first DisplayInfo entry takes priority over the store's own fields; the same
            // rule is used for the title, the short description and the long description.
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                locationTitle.setText(store.getDisplayInfo().get(0).getTitle());
            } else {
                locationTitle.setText(store.getTitle());
            }

            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                description.setText(store.getDisplayInfo().get(0).getShortDescription());
            } else {
                description.setText(store.getShortDescription());
            }

            // A null long description hides the view instead of showing empty text.
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                if (store.getDisplayInfo().get(0).getLongDescription() != null) {
                    locationUrl.setText(store.getDisplayInfo().get(0).getLongDescription());
                } else {
                    locationUrl.setVisibility(View.GONE);
                }
            } else {
                if (store.getLongDescription() != null) {
                    locationUrl.setText(store.getLongDescription());
                } else {
                    locationUrl.setVisibility(View.GONE);
                }
            }

            // Builds the street line. For example, "12 Main St." and "Suite 4" give "12 Main St.,
            // Suite 4". When street 1 is empty, "" + street2 turns a null street 2 into the text
            // "null", which the next statement removes.
            String addressValue1;
            if (store.getAddress().getStreetAddress1() != null && !store.getAddress().getStreetAddress1().equals("")) {
                if (store.getAddress().getStreetAddress2() != null && !store.getAddress().getStreetAddress2().equals("")) {
                    addressValue1 = store.getAddress().getStreetAddress1() + ",  " + store.getAddress().getStreetAddress2();
                } else {
                    addressValue1 = store.getAddress().getStreetAddress1();
                }
            } else {
                addressValue1 = "" + store.getAddress().getStreetAddress2();
            }
            // Removes the literal "null" and turns ",,", ",  ," and ".," into ",". For example,
            // "12 Main St.,  Suite 4" becomes "12 Main St,  Suite 4".
            addressValue1 = addressValue1.replace("null", "").replace(",,", ",").replace(",  ,", ",")
                    .replace(".,", ",");

            // Builds the city line. Austin, TX and 78701 give "Austin,  TX  78701". Without a
            // region it gives "Austin,  78701". Without a city it gives region + ",  " + postal
            // code, so a null region becomes "null,  78701" and then ",  78701" after the cleanup
            // below.
            String addressValue2;
            if (store.getAddress().getCity() != null && !store.getAddress().getCity().equals("")) {
                if (store.getAddress().getRegion() != null && !store.getAddress().getRegion().equals("")) {
                    if (store.getAddress().getPostalCode() != null && !store.getAddress().getPostalCode().equals("")) {

                        if (store.getAddress().getCity().equals("") && store.getAddress().getRegion().equals("")) {
                            addressValue2 = store.getAddress().getPostalCode();
                        } else if (store.getAddress().getCity().equals("") && store.getAddress().getPostalCode().equals("")) {
                            addressValue2 = store.getAddress().getRegion();
                        } else if (store.getAddress().getRegion().equals("") && store.getAddress().getPostalCode().equals("")) {
                            addressValue2 = store.getAddress().getCity();
                        } else {
                            addressValue2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion()
                                    + "  " + store.getAddress().getPostalCode();
                        }
                    } else {
                        addressValue2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion();
                    }
                } else {
                    addressValue2 = store.getAddress().getCity() + ",  " + store.getAddress().getPostalCode();
                }
            } else {
                addressValue2 = store.getAddress().getRegion() + ",  " + store.getAddress().getPostalCode();
            }

            addressValue2 = addressValue2.replace("null", "").replace(",,", ",").replace(",  ,", ",")
                    .replace(".,", ",");

            // The street line and the city line are joined with ", " into the single address view.
            address1.setText(addressValue1 + ", " + addressValue2);


            // The provider name is left empty; only the coordinates are used for the distance.
            Location storeLocation = new Location("");
            storeLocation.setLatitude(store.getLatitude());
            storeLocation.setLongitude(store.getLongitude());

            // distanceTo returns the distance in meters.
            float distanceValue = location.distanceTo(storeLocation);

            String displayDistance;
            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 2414 m
            // shows as "2.41" kilometers, or 2414 / 1609.34 = 1.49998, which rounds to "1.5"
            // miles.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
                displayDistance = (new DecimalFormat("#.##").format(distanceValue / 1000)) + " " +
                        getString(R.string.location_list_kilometers);
            } else {
                // meters per mile
                displayDistance = (new DecimalFormat("#.##").format(distanceValue / 1609.34)) + " " +
                        getString(R.string.location_list_miles);
            }
            distance.setText(displayDistance);

            // An image is loaded only when the first DisplayInfo entry has a non-empty medium
            // image; otherwise the default drawable is shown and the loading layout is hidden at
            // once.
            if (store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0 && store.getDisplayInfo().get(0) != null
                    && store.getDisplayInfo().get(0).getMediumImage() != null && !store.getDisplayInfo().get(0).getMediumImage().equals("")) {
                ImageLoader.getInstance().displayImage(
                        CommonUtils.generateImageUri(store.getDisplayInfo().get(0).getMediumImage()), storeImage, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                final ImageView imageView = (ImageView) view;
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setBackgroundColor(getResources().getColor(R.color.image_slider_image_view_background_color));
                                loadingLayout.setVisibility(View.GONE);
                                int imageWidth = loadedImage.getWidth();
                                int imageHeight = loadedImage.getHeight();
                                // Keeps the aspect ratio at the display width. For example, an
                                // 800x400 image with a width of 1080 gives a height of 540. A
                                // result of 0 or less falls back to the fixed image-height
                                // dimension.
                                int height = (int) (((float) imageHeight / (float) imageWidth) * getItemWidth());
                                if (height <= 0) {
                                    height = CommonUtils.dpToPx((int) getResources().getDimension(R.dimen.offer_detail_image_height), StoreDetailActivity.this);
                                }
                                if (storeImage != null) {
                                    try {
                                        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, height);
                                        // The container and the ImageView are both given the same
                                        // height so the frame fits the image without extra space.
                                        imageContainerFrameLayout.setLayoutParams(containerLayoutParams);

                                        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.MATCH_PARENT, height);
                                        storeImage.setLayoutParams(imageViewLayoutParams);
                                    } catch (Exception ex) {
                                        // Layout failures are only logged, so the image keeps its
                                        // current size and the screen stays usable.
                                        Log.v(StoreDetailActivity.class.getSimpleName(), "Exception Occurred:" + ex.getMessage());
                                    }
                                }
                            }
                        });
            } else {
                storeImage.setImageResource(R.drawable.img_store_default);
                loadingLayout.setVisibility(View.GONE);
            }
        }

        route.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a Google Maps directions query from the user's coordinates to the store's
                // coordinates. ACTION_VIEW lets any app that handles the URL open it.
                String url = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," +
                        location.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
                final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // The call button is always made visible here; the brand's hide setting acts on its parent
        // layout instead.
        callStore.setVisibility(View.VISIBLE);

        callStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty phone number shows an error dialog instead of trying to dial.
                if(store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")){
                    openCallIntent(store.getPhoneNumber());

                }else{
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));

                }

            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done closes the screen through the overridden finish, so the back animation
                // plays, but it does not set the coming-from-store-detail flag.
                finish();
            }
        });

        // The label and listener are applied only when the button is available. Outside the
        // menu-type flow the button is hidden even if the checks above made it visible.
        if(!isMenuButtonNotAvailable){
        if (isStoreFragmentMenuType) {
            viewMenuBtn.setText(menuBtnText);

        } else {
            viewMenuBtn.setVisibility(View.GONE);
        }

        viewMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A store with order capability opens the orders tab; otherwise the category list
                // opens. Both actions come from the brand, and both receive the store and the flag
                // under the keys onCreate reads.
                if (isStoreHasOrderCapability) {
                    try {
                        Intent ordersIntent = new Intent();
                        ordersIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        bundle.putParcelable("location.store", store);
                        ordersIntent.putExtras(bundle);
                        startActivity(ordersIntent);
                    } catch (ActivityNotFoundException ex) {
                        Log.v(StoreDetailActivity.class.getSimpleName(), "[ActivityNotFoundException:OrdersTabActivity]" + ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(StoreDetailActivity.this, getResources()
                                .getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.v(StoreDetailActivity.class.getSimpleName(), "[Exception:OrdersTabActivity]" + ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(StoreDetailActivity.this, getResources()
                                .getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Intent groupListIntent = new Intent();
                        groupListIntent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        bundle.putParcelable("location.store", store);
                        groupListIntent.putExtras(bundle);
                        startActivity(groupListIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.v(StoreDetailActivity.class.getSimpleName(), "[ActivityNotFoundException:GroupListingActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(StoreDetailActivity.this, getResources()
                                .getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.v(StoreDetailActivity.class.getSimpleName(), "[Exception:GroupListingActivity]" + ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(StoreDetailActivity.this, getResources()
                                .getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });
        }


    }

    /**
     * Returns the measured width of the image container and caches it once it is positive. Before
     * layout, getWidth returns 0, so the image-height dimension converted by dpToPx is used and
     * measurement is tried again on the next call.
     */
    private float getItemWidth() {
        if (deviceWidth <= 0) {
            deviceWidth = imageContainerFrameLayout.getWidth();
            if (deviceWidth == 0) {
                deviceWidth = CommonUtils.dpToPx((int) (getResources().getDimension(R.dimen.offer_detail_image_height)), StoreDetailActivity.this);
            }
        }
        return deviceWidth;
    }

    /**
     * Dials only when the device supports telephony. The number is saved first so that a
     * permission grant can retry the call with it.
     */
    private void openCallIntent(String phoneNumber) {
        if (CommonUtils.isTelephonyEnabled(StoreDetailActivity.this)) {
            this.phoneNumber = phoneNumber;
            final Intent calIntent = new Intent(Intent.ACTION_CALL);
            calIntent.setData(Uri.parse("tel:" + phoneNumber));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions returns at once; the user's answer arrives in
                // onRequestPermissionsResult, which calls this method again and, now that
                // permission is granted, starts the call.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(calIntent);
                }
            } else {
                startActivity(calIntent);
            }
        } else {

            Toast.makeText(StoreDetailActivity.this,
                    getResources().getString(R.string.custom_dialog_alert_no_phone_services_message),
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            // grantResults can be empty when the permission request is interrupted, so that case
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);

            } else {
                Toast.makeText(StoreDetailActivity.this,
                        getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted),
                        Toast.LENGTH_LONG).show();
            }
        }
        // The superclass is called for every request code, not only the call permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every launch from this screen, including the route, call and menu intents, is followed by
     * the up transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(StoreDetailActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(StoreDetailActivity.this);
    }

    /**
     * Back, Up and Done all end here, so each exit plays the back transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(StoreDetailActivity.this);
    }
}
