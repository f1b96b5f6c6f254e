/*
 * Runs the app's main screen: a navigation drawer, an optional bottom tab bar and one content
 * frame whose fragment is swapped as the user moves around. onCreate builds the drawer, loads
 * Home, starts services when a session exists and registers local broadcast receivers. onResume
 * routes notification extras and signed-out users, while drawer taps, tab taps and fragment status
 * callbacks either replace the content fragment or start FragmentHostActivity. Sign-out runs
 * confirm dialog, unregisterFromGCM, logoutUser, requestLogout, logoutServiceListener, then
 * StarterActivity. Badge counts flow from getAppContent through a local broadcast into the shared
 * response field and refreshBadgeCount.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.GCMRegistrationIntentService;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.MenuDrawerArrayAdapter;
import com.ce.android.base.app.beacon.BluetoothAdapterStatusReceiver;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BlogWebViewFragment;
import com.ce.android.base.app.fragment.CheckInFragment;
import com.ce.android.base.app.fragment.ContactUsFragment;
import com.ce.android.base.app.fragment.FeedbackFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.PointScannerFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.ProductCatalogFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.VideoChaptersFragment;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CompatibilityConfirmationDialog;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.SignOutConfirmDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcompatibility.AppCompatibilityServiceListener;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.LogoutServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;

/**
 * The activity is itself the listener for compatibility results, bottom-tab clicks and app-content
 * results, so those callbacks arrive directly in the methods of this class rather than in separate
 * listener objects.
 */
public class MainActivity extends CustomActionBarActivity implements AppCompatibilityServiceListener, View.OnClickListener, AppContentListener, AppOffersListener {

    /**
     * Local broadcast actions that let other components ask this screen to open sign-in or
     * sign-up, or to rebuild the drawer after a sign-in; the receivers match them with
     * equalsIgnoreCase.
     */
    public static final String BROADCAST_ACTION_OPEN_SIGN_IN="open_sign_in";
    public static final String BROADCAST_ACTION_OPEN_SIGN_UP="open_sign_up";
    public static final String BROADCAST_ACTION_OPEN_SIGN_IN_SUCCESS="open_sign_in_success";
    /**
     * One request code covers both the sign-in and sign-up launches of AuthenticationActivity, so
     * onActivityResult treats a successful result from either as a completed sign-in.
     */
    public static final int SIGN_IN_REQUEST_CODE = 1;
    /**
     * Extra key whose value, "SIGN_IN" or "SIGN_UP", tells AuthenticationActivity which form to
     * show.
     */
    public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";
    /**
     * Bundle key under which a StoresTabFragment.StoresFragmentMode is passed as a Serializable
     * argument.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
    /**
     * Request codes for the profile image flow; they only need to differ from each other and from
     * SIGN_IN_REQUEST_CODE so onActivityResult and onRequestPermissionsResult can tell results
     * apart.
     */
    private static final int REQUEST_CODE_GALLERY               = 8758;
    private static final int REQUEST_CODE_CAMERA                = 8759;
    private static final int REQUEST_CODE_PERMISSIONS           = 8760;
    private static final int REQUEST_CODE_CROP_IMAGE            = 8761 ;
    /**
     * Badge-count broadcasts: the first carries a fresh AppContentResponse, the second asks for a
     * reload, and the third reports one message or offer as read by id.
     */
    public static final String BROADCAST_ACTION_FOR_NEW_MESSAGES_AND_OFFERS ="new_messages_offers" ;
    public static final String BROADCAST_ACTION_FOR_REFRESH="refresh_request" ;
    public static final String BROADCAST_ACTION_FOR_MESSAGES_AND_OFFERS_UPDATE="messages_offers_update" ;
    public static final String EXTRA_KEY_FOR_MESSAGE_ID="extra_key_for_message_id" ;
    public static final String EXTRA_KEY_FOR_NEW_MESSAGES_AND_OFFERS="extra_key_for_messages_and_offers" ;
    public static final String EXTRA_KEY_FOR_OFFER_ID="extra_key_for_offer_id" ;
    /**
     * Extra key holding a fragment class's simple name; FragmentHostActivity receives it whenever
     * a screen is opened outside this activity in bottom-tab mode.
     */
    public static final String BOTTOM_TAB_NAVIGATION_FRAGMENT="bottom_tab_navigation_fragment";
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Assigned in onCreate; the custom action bar listener, the tab menu and several result
     * handlers open or close it, so none of them may run before onCreate.
     */
    public DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Drawer titles from R.array.pages; every adapter rebuild wraps this same array, and drawer
     * clicks are routed by comparing these titles to string resources.
     */
    private String[] pageTitles;
    private MenuDrawerArrayAdapter menuDrawerArrayAdapter = null;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * True only during the two seconds after a first back press; onBackPressed finishes the
     * activity if a second press arrives inside that window.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private boolean refreshMessageFragment = false;
    /**
     * Set when the user confirms sign-out. If the authentication service must be bound first,
     * onServiceConnected checks it for code 16 to continue the logout, and requestLogout clears it
     * once the request is sent.
     */
    private boolean logoutRequested = false;
    private AppCompatibilityService appCompatibilityService = null;
    /**
     * Created lazily by initProgressDialog and shared by the logout request and the content load;
     * the service callbacks dismiss it.
     */
    private ProgressDialog progressDialog = null;
    private AuthenticationService authenticationService = null;
    private AppContentService appContentService = null;
    /**
     * Latest messages-and-offers content used for the badge. It starts empty in onCreate, is
     * replaced by each new-content broadcast and is edited in place when an item is reported read.
     */
    private AppContentResponse response;
    private Paging paging = null;
    /**
     * Badge view on the third bottom tab; assigned only when the bottom tab menu is enabled, so it
     * stays null otherwise.
     */
    private TextView tvThreeBadge;
    /**
     * Read once in onCreate from the brand; it decides whether the badge receivers are registered
     * and whether content is fetched on start, resume and sign-in.
     */
    private boolean isShowBadgeCount=false;
    /**
     * The camera result carries no image because takePhoto passes EXTRA_OUTPUT, so the target
     * file's URI is kept here and handed to the crop screen in onActivityResult.
     */
    private Uri imageUri;
    /**
     * Toggles the left drawer from the custom action bar's left button; it is only installed when
     * the application provides a custom action bar resource.
     */
    private CustomActionBarListener customActionBarListener = new CustomActionBarListener() {
        @Override
        public void onCustomActionBarLeftButtonClicked() {
            if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }

        @Override
        public void onCustomActionBarRightButtonClicked() {
            Log.v(MainActivity.this.getClass().getSimpleName(), "Right Side Action Button Clicked.");
        }
    };

    /**
     * Application singleton captured once at construction; session, brand settings, drawer items
     * and the post-sign-in flag are all read through it.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    /**
     * Last step of sign-out. Success dismisses the progress dialog, wipes stored credentials and
     * restarts at StarterActivity; an error only dismisses the dialog and shows a toast, leaving
     * the session and this screen in place.
     */
    private LogoutServiceListener logoutServiceListener = new LogoutServiceListener() {
        @Override
        public void onLogoutServiceSuccess(int responseCode) {
            Log.v(TAG, "Authentication Logout Response:" + responseCode);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Credentials and the session are cleared before goToStarterActivity finishes this
            // activity.
            clearLoginCredentials();
            goToStarterActivity();
        }

        @Override
        public void onLogoutServiceError(IncentivioException exception) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.v(TAG, "Authentication Logout Error::" + exception.getErrorMessage() + "::" + exception.getErrorDescription());
            Toast.makeText(MainActivity.this, getString(R.string.toast_signout_error_message) + exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Listener for when the sign out button is clicked.
     */
    private SignOutConfirmDialog.SignOutConfirmationListener signOutConfirmationListener = new SignOutConfirmDialog.SignOutConfirmationListener() {
        @Override
        public void onSignOutButtonClick() {
            Log.v(TAG, "Calling logout service.");
            // The flag is set before unregistering because logoutUser may have to bind the
            // authentication service first, and the connection callback only proceeds with logout
            // when this flag is true.
            logoutRequested = true;
            unregisterFromGCM();
        }

        @Override
        public void onDismissButtonClick() {
            Log.v(TAG, "Sign out dialog dismissed.");
        }
    };

    /**
     * Receives results and navigation requests from the fragments this activity hosts; every
     * fragment created here that needs it gets this listener before being committed.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccess, boolean isVerifyEmailProcess) {
            switch (processType) {
                case SIGN_IN:

                    if (isSuccess) {
                        FragmentManager fragmentManager = getFragmentManager();
                        // A notification tapped while signed out sets this flag in onResume; it is
                        // cleared here so Messages opens only once, and Home is loaded in every
                        // other case.
                        boolean loadMessageFragment = incentivioAplication.isLoadMessageFragmentAfterSignIn();
                        if (loadMessageFragment) {
                            Log.d(TAG, "[baseFragmentStatusListener] Loading messages fragment.");
                            incentivioAplication.setLoadMessageFragmentAfterSignIn(false);
                            refreshMessageFragment = true;
                            openMessagesFragment(fragmentManager);
                        } else {
                            Log.d(TAG, "[baseFragmentStatusListener] Loading home fragment.");
                            loadHomeFragment(fragmentManager);
                        }

                        // The drawer adapter is rebuilt after sign-in, and GCM and beacon services
                        // start only if a session now exists.
                        loadMenuDrawerItems();
                        if (incentivioAplication.getAuthenticationSession() != null) {
                            startServices();
                        }
                    }
                    break;
                case SIGN_UP:
                    if (isSuccess) {
                        // After a successful sign-up the sign-in screen opens, with
                        // isVerifyEmailProcess passed through as its isSignUp argument.
                        openSignInFragment(isVerifyEmailProcess);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD: // Coming from SignUpFragment
                    // The boolean tells the reset-password fragment which screen to return to:
                    // true for sign-up, false for sign-in.
                    openResetPasswordFragment(true);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD: // Coming from SignInFragment
                    openResetPasswordFragment(false);
                    break;
                case LOAD_HOME:
                    FragmentManager fragmentManager = getFragmentManager();
                    loadHomeFragment(fragmentManager);
                    break;
                case LOAD_LOCATION:
                    fragmentManager = getFragmentManager();
                    loadLocationFragment(fragmentManager);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles buttons from the shared custom alert dialog. For the authentication and
     * profile-image types the dialog is force-removed before acting; other dialog types such as
     * NO_INTERNET or CUSTOM_ERROR fall through with no action.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                switch (buttonEvent) {
                    case SIGN_UP:
                        Log.v(TAG, "[Custom Alert Dialog] Sign-up clicked.");
                        openSignUpFragment();
                        break;
                    case SIGN_IN:
                        Log.v(TAG, "[Custom Alert Dialog] Sign-in clicked.");
                        openSignInFragment(false);
                        break;

                    case CANCEL:
                        Log.v(TAG, "[Custom Alert Dialog] Cancel clicked.");
                        break;
                    default:
                        break;
                }
            } else if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                switch (buttonEvent) {
                    case CANCEL:
                        Log.v(TAG, "[Custom Alert Dialog] Cancel clicked.");
                        break;
                    case CAMERA:
                        // Only the camera path checks runtime permissions first; the gallery is
                        // opened straight away.
                        checkForCameraPermissions();
                        break;
                    case GALLERY:
                        openGallery();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
    }
    /**
     * The camera writes to a fixed Pic.jpg at the external storage root, so each capture
     * overwrites the previous one; the file's URI is kept in imageUri for the crop step.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        imageUri = (Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    /**
     * On API 23 and above all three permissions must already be granted to shoot immediately; if
     * any one is missing, all three are requested together and onRequestPermissionsResult decides.
     * Below 23 permissions are granted at install, so the camera opens directly.
     */
    private void checkForCameraPermissions(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                takePhoto();
            }else{
                // The request order here (read, write, camera) is the order grantResults will have
                // in onRequestPermissionsResult.
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
                ActivityCompat.requestPermissions(this, PERMISSIONS,REQUEST_CODE_PERMISSIONS);
            }
        } else {
            takePhoto();
        }
    }
    /**
     * Registered for both the sign-in and sign-up actions; both checks run, but one intent has a
     * single action so at most one screen opens.
     */
    private BroadcastReceiver openSignInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_OPEN_SIGN_IN))
            {
                openSignInFragment(false);
            }
            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_OPEN_SIGN_UP))
            {
                openSignUpFragment();
            }
        }
    };

    private BroadcastReceiver openSignInSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_OPEN_SIGN_IN_SUCCESS)) {
                // Only the drawer is rebuilt, so items that depend on the session can appear after
                // a sign-in made elsewhere.
                loadMenuDrawerItems();
            }
        }
    };

    /**
     * Registered only when the badge count is enabled. New content replaces the stored response
     * and redraws the badge; a refresh request reloads content, binding the app content service
     * first when it is not connected.
     */
    private BroadcastReceiver newOffersAndMessages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_FOR_NEW_MESSAGES_AND_OFFERS)) {
                    // The whole stored response is replaced by the parcelable sent from
                    // onAppContentServiceSuccess, so read-marks made earlier on the old response
                    // are discarded.
                    response= intent.getExtras().getParcelable(EXTRA_KEY_FOR_NEW_MESSAGES_AND_OFFERS);
                    refreshBadgeCount();
            }
            else if(intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_FOR_REFRESH)){
                 if(ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
                     initializeAppContentService();
                     getAppContent(true);
                 }else{
                     // 7: app content service
                     incentivioAplication.bindService(7);
                 }
            }
        }
    };

    /**
     * Marks one item read by id and redraws the badge. The message id is checked first, so an
     * intent carrying both ids only updates the message; with neither id, the badge is still
     * recomputed from the unchanged response.
     */
    private BroadcastReceiver OffersAndMessagesUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_FOR_MESSAGES_AND_OFFERS_UPDATE)) {
                String id;
                if(intent.getStringExtra(EXTRA_KEY_FOR_MESSAGE_ID)!=null) {
                    id= intent.getStringExtra(EXTRA_KEY_FOR_MESSAGE_ID);
                    updateMessagesList(id);
                }else if(intent.getStringExtra(EXTRA_KEY_FOR_OFFER_ID)!=null){
                     id= intent.getStringExtra(EXTRA_KEY_FOR_OFFER_ID);
                     updateOffersList(id);
                }
                refreshBadgeCount();
            }
        }
    };

    /**
     * Does nothing if a fragment tagged "Locations" is already shown. Otherwise the mode is MENU
     * when the brand supports ordering in the app and LOCATION when it does not, with the store
     * list forced on.
     */
    private void loadLocationFragment(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("Locations") == null) {
            // Same mode and list as the drawer's locations item.
            Bundle bundle = new Bundle();
            // Example: a brand with menu ordering gets StoresFragmentMode.MENU, and one without
            // gets LOCATION.
            bundle.putSerializable(STORE_FRAGMENT_MODE_TYPE, (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU
                    : StoresTabFragment.StoresFragmentMode.LOCATION));
            bundle.putBoolean("show_store_list", true);
            StoresTabFragment storesTabFragment = new StoresTabFragment();
            storesTabFragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.content_frame, storesTabFragment, "Locations").commit();
            setTitle(getString(R.string.store_detail));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, and response starts as
        // an empty object so the badge count is 0 until real content arrives.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        response=new AppContentResponse();
        isShowBadgeCount= incentivioAplication.getBrand().enableNewInboxCount();

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHockeyAppCrashReportEnabled()) {
            // Crash reporting is registered only when the brand enables it.
            CrashManager.register(this);
        }

        TabWidget tabWidget = (TabWidget) findViewById(R.id.tabs);
        // In bottom-tab mode, the action bar is hidden and the drawer list is moved to the right
        // edge. This is why the tab menu opens the drawer with Gravity.RIGHT.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            getActionBar().hide();
            DrawerLayout.LayoutParams params =new DrawerLayout.LayoutParams((int)getResources().getDimension(R.dimen.navigation_drawer_width), DrawerLayout.LayoutParams.MATCH_PARENT);
            params.gravity= Gravity.RIGHT;
            mDrawerList.setLayoutParams(params);
            tabWidget.setVisibility(View.VISIBLE);
            RelativeLayout tabTitleMenu = (RelativeLayout) findViewById(R.id.tab_menu_layout);
            RelativeLayout tabTitleOne = (RelativeLayout) findViewById(R.id.tab_one_layout);
            RelativeLayout tabTitleTwo = (RelativeLayout) findViewById(R.id.tab_two_layout);
            FrameLayout tabTitleThree = (FrameLayout) findViewById(R.id.tab_three_layout);
            // tvThreeBadge is only assigned in this branch, which is why refreshBadgeCount returns
            // early when it is null.
            tvThreeBadge = (TextView) findViewById(R.id.textOne);
            tabTitleMenu.setOnClickListener(this);
            tabTitleOne.setOnClickListener(this);
            tabTitleTwo.setOnClickListener(this);
            tabTitleThree.setOnClickListener(this);
            TextView tabOne = (TextView) findViewById(R.id.tab_one);
            TextView tabTwo = (TextView) findViewById(R.id.tab_two);
            TextView tabThree = (TextView) findViewById(R.id.tab_three);
            TextView tab_menu= (TextView)findViewById(R.id.tab_menu);
            // All four tab labels share the bottom-tab text style.
            CommonUtils.setTextViewStyle(this, tabOne, TextViewUtils.TextViewTypes.BOTTOM_TAB_MENU);
            CommonUtils.setTextViewStyle(this, tabTwo, TextViewUtils.TextViewTypes.BOTTOM_TAB_MENU);
            CommonUtils.setTextViewStyle(this, tabThree, TextViewUtils.TextViewTypes.BOTTOM_TAB_MENU);
            CommonUtils.setTextViewStyle(this, tab_menu, TextViewUtils.TextViewTypes.BOTTOM_TAB_MENU);

        }else{
            // Without bottom tabs the tab bar is removed from layout entirely (GONE, not
            // INVISIBLE), and the action bar stays visible.
            tabWidget.setVisibility(View.GONE);
        }

        // Saved so the drawer toggle can restore this title when the drawer closes.
        mTitle = getTitle();
        pageTitles = getResources().getStringArray(R.array.pages);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerShadow(R.drawable.transparent_back_button, GravityCompat.START);
        // Same adapter choice as loadMenuDrawerItems: titles only, or titles plus the
        // application's DrawerMenuItem list when one has been set.
        if (incentivioAplication.getDrawerMenuItems() == null) {
            menuDrawerArrayAdapter = new MenuDrawerArrayAdapter(this, Arrays.asList(pageTitles));
        } else {
            menuDrawerArrayAdapter = new MenuDrawerArrayAdapter(this, Arrays.asList(pageTitles),
                    incentivioAplication.getDrawerMenuItems());
        }
        mDrawerList.setAdapter(menuDrawerArrayAdapter);
        // A transparent scrim leaves the content fully visible behind an open drawer.
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Initializing the default Theme.
        setTheme(R.style.homePageTheme);

        // The toggle swaps the title to the menu title while the drawer is open and back to mTitle
        // when it closes, invalidating the options menu each time so it is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.menu_icon, //nav menu toggle icon
                R.string.drawer_open, // nav drawer open - description for accessibility
                R.string.drawer_close // nav drawer close - description for accessibility
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setTitle(getString(R.string.title_menu));
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
        // Padding on the platform home icon is removed so the menu icon sits flush.
        homeIcon.setPadding(0, 0, 0, 0);

        FragmentManager fragmentManager = getFragmentManager();
        // Home is loaded before the action bar is set up; loadHomeFragment also starts the app
        // compatibility check.
        loadHomeFragment(fragmentManager);

        if (incentivioAplication.getCustomActionBarResource() != null) {
            setCustomActionBar(customActionBarListener);
        } else {
            setActionbar();
        }

        SharedPreferences myPrefs = getSharedPreferences("myPreference", MODE_PRIVATE);
        // Written by clearLoginCredentials; when true, the first-launch authentication prompt
        // below is skipped for a user who just signed out.
        boolean isFromLogout = myPrefs.getBoolean("is_coming_from_logout", false);

        if (incentivioAplication.getAuthenticationSession() != null) {
            // With a session, GCM and beacon services start, and when badges are enabled the
            // content is fetched with a progress dialog, either at once or after the app content
            // service binds.
            startServices();
            if(isShowBadgeCount) {
                if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
                    initializeAppContentService();
                    getAppContent(true);
                } else {
                    incentivioAplication.bindService(7);
                }
            }
        } else {
            if (!isFromLogout) {
                authenticationDialogPromptPreference();
            }
        }
        checkForLocationPermissions(false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The content frame is prepared by a shared helper before any receivers start delivering.
        CommonUtils.setupSurface(frameLayout, this);

        // All four receivers use LocalBroadcastManager, so only broadcasts sent inside this app
        // reach them; onDestroy unregisters each of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(openSignInReceiver, new IntentFilter(BROADCAST_ACTION_OPEN_SIGN_IN));
        LocalBroadcastManager.getInstance(this).registerReceiver(openSignInReceiver, new IntentFilter(BROADCAST_ACTION_OPEN_SIGN_UP));
        LocalBroadcastManager.getInstance(this).registerReceiver(openSignInSuccessReceiver, new IntentFilter(BROADCAST_ACTION_OPEN_SIGN_IN_SUCCESS));

        // The badge receivers are only registered when badges are enabled, which keeps
        // refreshBadgeCount from running in other configurations.
        if(isShowBadgeCount) {
            LocalBroadcastManager.getInstance(this).registerReceiver(newOffersAndMessages, new IntentFilter(BROADCAST_ACTION_FOR_REFRESH));
            LocalBroadcastManager.getInstance(this).registerReceiver(newOffersAndMessages, new IntentFilter(BROADCAST_ACTION_FOR_NEW_MESSAGES_AND_OFFERS));
            LocalBroadcastManager.getInstance(this).registerReceiver(OffersAndMessagesUpdated, new IntentFilter(BROADCAST_ACTION_FOR_MESSAGES_AND_OFFERS_UPDATE));
        }
    }

    /**
     * Shows the sign-in/sign-up prompt on first launch or after an app version change.
     */
    private void authenticationDialogPromptPreference() {

        // Shows the sign-in/sign-up prompt at most once per app version. Example: first launch has
        // no flag, so it shows. On a later launch of the same version with the flag set it is
        // skipped. After an update from "2.0" to "2.1" the stored name differs, so it shows again.
        SharedPreferences myPrefs = getSharedPreferences("myPreference", MODE_PRIVATE);
        boolean isShownAlert = myPrefs.getBoolean("authentication_alert_shown", false);
        // When no version name has been stored, "1.0.0" is used as the previous version.
        String storedVersionName = myPrefs.getString("old_version_name", "1.0.0");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersionName = pInfo.versionName;

            boolean isAutoSignInSelected = myPrefs.getBoolean("automatic_sign_in", false);
            boolean isRememberSelected = myPrefs.getBoolean("remember_me", false);

            // The current version is stored before comparing, which is safe because the comparison
            // uses storedVersionName read above.
            myPrefs.edit().putString("old_version_name", currentVersionName).commit();
            // A stored auto sign-in or remember-me choice suppresses the prompt whatever the
            // version.
            if ((isShownAlert && currentVersionName.equals(storedVersionName))
                    || isAutoSignInSelected || isRememberSelected){

            } else {
                String headerText = getResources().getString(R.string.custom_dialog_alert_first_launch_authentication_message_text);
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, headerText);
                myPrefs.edit().putBoolean("authentication_alert_shown", true).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, the prompt is skipped and nothing is
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * Starting GCM registration and Beacon services.
     */
    private void startServices() {
        // GCM setup always runs; the beacon detector starts only when the brand is set, beacons
        // are enabled and Bluetooth is available.
        setupGCM();
        if (incentivioAplication.getBrand() != null && incentivioAplication.getBrand().isBeaconEnabled() && BluetoothAdapterStatusReceiver.isBluetoothAvailable()) {
            BluetoothAdapterStatusReceiver.startBeaconDetectorService(MainActivity.this);
        }
    }

    /**
     * Checking the app should function.
     */
    private void checkAppCompatibility() {
        // With the compatibility service connected, the request is sent with platform "Android"
        // and the app version, and the result arrives in onAppCompatibilityServiceSuccess or
        // onAppCompatibilityServiceError. Otherwise the holder listener is set and the service
        // bound, and onServiceConnected calls this method again for code 14.
        if (ServiceConnectionsHolder.getInstance().isAppCompatibilityServiceConnected()) {
            appCompatibilityService = ServiceConnectionsHolder.getInstance().getAppCompatibilityService();
            if (appCompatibilityService != null) {
                appCompatibilityService.setAppCompatibilityServiceListener(MainActivity.this);
                String appVer = CommonUtils.getApplicationVersion(this);
                AppCompatibilityRequest appCompatibilityRequest = new AppCompatibilityRequest("Android", appVer);
                try {
                    appCompatibilityService.checkAppCompatibility(appCompatibilityRequest);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            // 14: app compatibility service
            incentivioAplication.bindService(14);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Resumed. User session : " + incentivioAplication.getAuthenticationSession());


        // For brands with a configurable store, returning from store detail is consumed as a
        // one-time flag; any other resume while Locations or Home is shown resets the content to a
        // fresh Home.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()){
            if(IncentivioAplication.getIncentivioAplicationInstance().isComingFromStoreDetail()) {
                IncentivioAplication.getIncentivioAplicationInstance().setComingFromStoreDetail(false);
            }else{
                Fragment fragStoreTabFragment = this.getFragmentManager().findFragmentByTag("Locations");
                Fragment fragHome = this.getFragmentManager().findFragmentByTag("Home");
                if (fragStoreTabFragment != null || fragHome!=null )
                {
                    HomeFragment homeFragment = new HomeFragment();
                    homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment, "Home").commit();
                    setTitle(getString(R.string.title_home));
                }
            }
        }

        // Signed out: the DEFAULT login flow hands over to SignInActivity and finishes this
        // screen, while HOME_SCREEN_FIRST stays here and opens sign-in only if auto sign-in was
        // stored.
        if (incentivioAplication.getAuthenticationSession() == null) {
            Log.d(TAG, "[OnResume] No user session.");
            if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent i = new Intent(this, SignInActivity.class);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(i);
                finish();
            } else if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                SharedPreferences myPrefs = getSharedPreferences("myPreference", MODE_PRIVATE);
                boolean isAutoSignInSelected = myPrefs.getBoolean("automatic_sign_in", false);

                if(isAutoSignInSelected){
                    openSignInFragment(false);
                }
            }

            Bundle bundleExtra = getIntent().getExtras();
            if (bundleExtra != null) {
                Log.d(TAG, "[OnResume] No user session. Has bundle extra.");
                // A push or beacon notification opened while signed out is remembered so that
                // Messages opens after sign-in, through baseFragmentStatusListener or
                // onActivityResult.
                if ((bundleExtra.containsKey("is_push_notification_data") && bundleExtra.getBoolean("is_push_notification_data"))
                        || (bundleExtra.containsKey("is_beacon_notification_data") && bundleExtra.getBoolean("is_beacon_notification_data"))) {
                    Log.d(TAG, "[OnResume] No user session. setLoadMessageFragmentAfterSignIn.");
                    incentivioAplication.setLoadMessageFragmentAfterSignIn(true);
                }
            }
        } else {
            Bundle bundleExtra = getIntent().getExtras();
            if (bundleExtra != null && ((bundleExtra.containsKey("is_push_notification_data") && bundleExtra.getBoolean("is_push_notification_data"))
                    || (bundleExtra.containsKey("is_beacon_notification_data") && bundleExtra.getBoolean("is_beacon_notification_data")))) {

                // Defaults to opening Messages when the extra is absent. Example: a push with
                // is_notification_load_on_message_fragment=false loads Home instead, if Home is
                // not already shown.
                boolean isMessageFragmentByDefault = true;
                if (bundleExtra.containsKey("is_notification_load_on_message_fragment")) {
                    isMessageFragmentByDefault = bundleExtra.getBoolean("is_notification_load_on_message_fragment");

                }

                Log.d(TAG, "[OnResume]IS_NOTIFICATION_LOAD_ON_MESSAGE_FRG: " + isMessageFragmentByDefault);

                FragmentManager fragmentManager = getFragmentManager();

                if (isMessageFragmentByDefault) {
                    // Messages opens only when the notification names a MessageID or OfferID and
                    // Messages is not already on screen.
                    if(bundleExtra.containsKey("MessageID")||bundleExtra.containsKey("OfferID")) {
                        if (fragmentManager.findFragmentByTag("Messages") == null) {
                            refreshMessageFragment = true;
                            openMessagesFragment(fragmentManager);
                        }
                    }
                    // Both flags are cleared on the retained intent, so later resumes do not open
                    // Messages again for the same notification.
                    getIntent().putExtra("is_push_notification_data", false);
                    getIntent().putExtra("is_beacon_notification_data", false);
                } else {
                    if (fragmentManager.findFragmentByTag("Home") == null) {
                        HomeFragment homeFragment = new HomeFragment();
                        homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment, "Home").commit();
                        setTitle(getString(R.string.title_home));
                    }
                }
            } else if (incentivioAplication.isLoadMessageFragmentAfterSignIn()) {
                // A notification tapped while signed out (remembered above) opens Messages once
                // the user has signed in through SignInActivity.
                incentivioAplication.setLoadMessageFragmentAfterSignIn(false);
                refreshMessageFragment = true;
                openMessagesFragment(getFragmentManager());
            }
            // Location updates start here and stop in onPause, and only while signed in.
            LocationUtil.getInstance().startLocationUpdates();

            if(menuDrawerArrayAdapter!=null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
                // The drawer profile is refreshed on every signed-in resume; false is passed here,
                // while the crop result passes true.
                menuDrawerArrayAdapter.updateProfileData(false);
                menuDrawerArrayAdapter.notifyDataSetChanged();
            }

            if(incentivioAplication.getAuthenticationSession() != null) {
                if(isShowBadgeCount) {
                    if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
                        initializeAppContentService();
                        // On resume, content is reloaded without a progress dialog, unlike start
                        // and sign-in, which show one.
                        getAppContent(false);
                    } else {
                        incentivioAplication.bindService(7);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * ServiceConnectionsHolderListener listener handlers.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceCode) {
            if (serviceCode == 14) {
                Log.v(TAG, "App Content service connected.");
                appCompatibilityService = ServiceConnectionsHolder.getInstance().getAppCompatibilityService();
                if (appCompatibilityService != null) {
                    appCompatibilityService.setAppCompatibilityServiceListener(MainActivity.this);
                    checkAppCompatibility();
                }
            } else if (serviceCode == 16) {
                Log.v(TAG, "Authentication service connected.");
                authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
                // If the authentication service connects without a pending logout, only the
                // reference is stored.
                if (authenticationService != null && logoutRequested) {
                    authenticationService.setLogoutServiceListener(logoutServiceListener);
                    requestLogout();
                }
            }
            else if(serviceCode == 7){
                Log.v(TAG, "Starting app content service.");
                initializeAppContentService();
                getAppContent(true);
            }
        }

        @Override
        public void onServiceDisconnected(int serviceCode) {
            if (serviceCode == 14) {
                Log.v(TAG, "App Content service disconnected.");
            } else if (serviceCode == 16) {
                Log.v(TAG, "Authentication service disconnected.");
            }
            else if(serviceCode == 7){
                // Dropping the reference on disconnect means getAppContent fetches it again from
                // the holder next time.
                appContentService=null;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receivers are unregistered before super.onDestroy, including the badge ones, which
        // may never have been registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openSignInReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newOffersAndMessages);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OffersAndMessagesUpdated);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openSignInSuccessReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the updates started in onResume before the activity leaves the foreground.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    /**
     * Back never pops a fragment: the first press shows a toast and arms a two-second window.
     * Example: presses at 0 s and 1.5 s finish the activity; presses at 0 s and 2.5 s just show
     * the toast again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;

            Toast.makeText(this, R.string.please_press_back_again_to_exit_notification, Toast.LENGTH_SHORT).show();

            // The Handler posts to the current thread's looper, so the reset runs on the UI thread
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance so the home icon opens and closes the drawer;
        // the settings item replaces the content without a tag.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, new SettingsFragment())
                    .commit();
            setTitle(getString(R.string.title_activity_settings));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restore so the toggle's indicator matches the drawer's real open state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its icon after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Nothing is written and super is not called, so neither views nor fragments are saved; on
     * re-creation onCreate rebuilds the screen from scratch with Home.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved.
    }

    /**
     * Public helper to show any fragment in the content frame under a given tag and set the title;
     * it commits with commit(), not commitAllowingStateLoss.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag, String title) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragmentTag)
                .commit();
        setTitle(title);
    }


    /**
     * Starts GCMRegistrationIntentService only when the user wants alerts and the server has not
     * recorded this device yet. Example: alerts on and not registered starts the service; alerts
     * off, or already registered, only logs the stored id.
     */
    private void setupGCM() {
        boolean didUserRequestAlerts = CommonUtils.getGCMUserPreference(getApplicationContext());
        boolean didRegisterWithServer = CommonUtils.getBooleanPreference(getApplicationContext(),
                "gcmRegisteredWithServer");

        if (didUserRequestAlerts && !didRegisterWithServer) {
            final Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        } else {
            String gcmID = CommonUtils.getStringPreference(getApplicationContext(),
                    "gcmDeviceId");
            Log.v(TAG, "Already registered. GCM ID:" + gcmID);
        }
    }

    @Override
    public void onAppCompatibilityServiceSuccess(AppCompatibilityResponse appCompatibilityResponse) {
        Log.d(TAG, "App Compatibility Response received:: " + appCompatibilityResponse);
        // Only UPGRADE_RECOMMENDED and UPGRADE_REQUIRED, in any letter case, lead to an alert; any
        // other compatibility value is ignored.
        if (appCompatibilityResponse.getSdkCompatibility().equalsIgnoreCase("UPGRADE_RECOMMENDED") ||
                appCompatibilityResponse.getSdkCompatibility().equalsIgnoreCase("UPGRADE_REQUIRED")) {
            displayCompatibilityAlert(appCompatibilityResponse);
        }
    }

    @Override
    public void onAppCompatibilityServiceError(IncentivioException exception) {
        Log.d(TAG, "Exception Occurred:: " + exception.getErrorMessage());
    }

    /**
     * Shows at most one compatibility dialog at a time by checking its tag first. The dialog is
     * not cancelable and gets both the raw compatibility value and a message matching it.
     */
    private void displayCompatibilityAlert(AppCompatibilityResponse appCompatibilityResponse) {
        String FRAGMENT_TAG = "compatibility_dialog_tag";
        FragmentManager fragmentManager = this.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            Bundle bundleDialogArguments = new Bundle();
            bundleDialogArguments.putString("compatibility_dialog_app_compatibility", appCompatibilityResponse.getSdkCompatibility());

            String alertMessage = getResources().getString(R.string.app_compatibility_alert_message_text);
            if (appCompatibilityResponse.getSdkCompatibility().equalsIgnoreCase("UPGRADE_RECOMMENDED")) {
                alertMessage = getResources().getString(R.string.app_compatibility_alert_recommended_message_text);
            } else if (appCompatibilityResponse.getSdkCompatibility().equalsIgnoreCase("UPGRADE_REQUIRED")) {
                alertMessage = getResources().getString(R.string.app_compatibility_alert_required_message_text);
            }

            bundleDialogArguments.putString("compatibility_dialog_message", alertMessage);
            CompatibilityConfirmationDialog compatibilityConfirmationDialog = new CompatibilityConfirmationDialog();
            compatibilityConfirmationDialog.setCancelable(false);
            compatibilityConfirmationDialog.setArguments(bundleDialogArguments);
            compatibilityConfirmationDialog.show(getFragmentManager(), FRAGMENT_TAG);
        }
    }

    /**
     * Always replaces the content with a new Messages fragment told to refresh, tagged "Messages";
     * callers that must not reopen it check the tag themselves first.
     */
    private void openMessagesFragment(FragmentManager fragmentManager) {
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putBoolean("refresh_messages_fragment", true);

        MessagesFragment messagesFragment = new MessagesFragment();
        messagesFragment.setArguments(argumentsBundle);
        messagesFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        fragmentManager.beginTransaction().replace(R.id.content_frame, messagesFragment, "Messages").commit();
        setTitle(getResources().getString(R.string.fragment_messages_title_text));
        refreshMessageFragment = false;
    }

    /**
     * Does nothing if a SignInFragment is already shown. With bottom tabs it starts
     * AuthenticationActivity for a result; otherwise it shows the fragment with
     * commitAllowingStateLoss, which does not throw if the activity state has already been saved.
     */
    public void openSignInFragment(boolean isComingFromSignUp) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag("SignInFragment") == null) {
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                Intent intent = new Intent(this, AuthenticationActivity.class);
                intent.putExtra(AUTHENTICATION_KEY, "SIGN_IN");
                startActivityForResult(intent, SIGN_IN_REQUEST_CODE);

            }else{
                SignInFragment signInFragment = new SignInFragment();
                signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                Bundle args = new Bundle();
                args.putBoolean("isSignUp",isComingFromSignUp);

                signInFragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_frame, signInFragment, "SignInFragment").commitAllowingStateLoss();
                setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
            }
        }
    }

    /**
     * Same pattern as openSignInFragment. In bottom-tab mode sign-up also uses
     * SIGN_IN_REQUEST_CODE, so its successful result is handled as a sign-in.
     */
    public void openSignUpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag("SignUpFragment") == null) {
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                Intent intent = new Intent(this, AuthenticationActivity.class);
                intent.putExtra(AUTHENTICATION_KEY, "SIGN_UP");
                startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
            }else{
                SignUpFragment signUpFragment = new SignUpFragment();
                signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                fragmentManager.beginTransaction().replace(R.id.content_frame, signUpFragment, "SignUpFragment").commitAllowingStateLoss();
                setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful sign-in from AuthenticationActivity mirrors the fragment sign-in path. In
        // bottom-tab mode Messages opens in FragmentHostActivity instead of the frame, and badge
        // content is also fetched here.
        if (resultCode == RESULT_OK && requestCode == SIGN_IN_REQUEST_CODE) {
            FragmentManager fragmentManager = getFragmentManager();
            boolean loadMessageFragment = incentivioAplication.isLoadMessageFragmentAfterSignIn();
            if (loadMessageFragment) {
                Log.d(TAG, "[baseFragmentStatusListener] Loading messages fragment.");
                incentivioAplication.setLoadMessageFragmentAfterSignIn(false);
                refreshMessageFragment = true;
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled())
                {
                    Intent i = new Intent(this, FragmentHostActivity.class);
                    i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, MessagesFragment.class.getSimpleName());
                    startActivity(i);
                } else {
                    openMessagesFragment(fragmentManager);
                }

            } else {
                Log.d(TAG, "[baseFragmentStatusListener] Loading home fragment.");
                loadHomeFragment(fragmentManager);
            }

            loadMenuDrawerItems();
            if (incentivioAplication.getAuthenticationSession() != null) {
                startServices();
                if(isShowBadgeCount) {
                    if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
                        initializeAppContentService();
                        getAppContent(true);
                    } else {
                        incentivioAplication.bindService(7);
                    }
                }
            }
        }else if(requestCode==REQUEST_CODE_GALLERY && resultCode == RESULT_OK){
            // The chosen image's URI is passed to the crop screen; a result with no intent shows
            // an error toast instead.
            if (intent != null) {
                Intent i=new Intent(this, ImageCropActivity.class);
                i.putExtra("extra_selected_image_path", intent.getData());
                startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);

            } else {
                Toast.makeText(this, getString(R.string.toast_selecting_img_error_message), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==REQUEST_CODE_CAMERA && resultCode==RESULT_OK) {
            // The camera result intent is not read; the URI saved in takePhoto identifies the
            // photo.
            Intent i=new Intent(this, ImageCropActivity.class);
            i.putExtra("extra_selected_image_path", imageUri);
            startActivityForResult(i, REQUEST_CODE_CROP_IMAGE);
        }else if(requestCode==REQUEST_CODE_CROP_IMAGE && resultCode==RESULT_OK){
            // After a successful crop the drawer is opened and its profile data refreshed so the
            // new image is visible.
            Toast.makeText(this,getResources().getString(R.string.profile_image_upload_success), Toast.LENGTH_LONG).show();
            mDrawerLayout.openDrawer(mDrawerList);
            // Refreshing profile image
            if(menuDrawerArrayAdapter!=null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
                menuDrawerArrayAdapter.updateProfileData(true);
                menuDrawerArrayAdapter.notifyDataSetChanged();
            }
        }
        else if(resultCode==RESULT_CANCELED){
            Toast.makeText(this,getString(R.string.toast_canceled_message ),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // All three results must be granted, in the order requested (read, write, camera).
        // Example: camera denied makes grantResults[2] DENIED, so the toast shows; an interrupted
        // request returns an empty array, which also fails the length check.
        if(requestCode==REQUEST_CODE_PERMISSIONS){
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }else{
                Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing if the reset screen is already shown; the return-fragment argument tells it to
     * go back to sign-up or sign-in.
     */
    private void openResetPasswordFragment(boolean isComingFromSignUp) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag("RequestPasswordResetFragment") == null) {
            RequestPasswordResetFragment requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle frgArgumentsBundle = new Bundle();
            if (isComingFromSignUp) {
                frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_in");
            }
            requestPasswordResetFragment.setArguments(frgArgumentsBundle);
            fragmentManager.beginTransaction().replace(R.id.content_frame, requestPasswordResetFragment, "RequestPasswordResetFragment").commit();
            setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
        }
    }

    /**
     * Reset home screen and drawer after sign out.
     */
    public void resetHomeAfterSignOut() {
        FragmentManager fragmentManager = getFragmentManager();
        loadHomeFragment(fragmentManager);
        loadMenuDrawerItems();
    }

    /**
     * Replaces the content with a fresh Home unless Home is already shown and the brand does not
     * force reloading. Example: forced reload on with Home showing still replaces it; forced
     * reload off with Home showing does nothing.
     */
    public void loadHomeFragment(FragmentManager fragmentManager) {
        boolean isLoadHomeFragment = true;

        if (!incentivioAplication.getBrand().isForceLoadHomeScreen()) {
            if (fragmentManager.findFragmentByTag("Home") != null) {
                isLoadHomeFragment = false;
            }
        }

        if (isLoadHomeFragment) {
            try {
                HomeFragment homeFragment = new HomeFragment();
                homeFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment, "Home").commit();
                setTitle(getString(R.string.title_home));
                // Each Home load also rechecks app compatibility, so the compatibility dialog can
                // reappear whenever Home is reloaded.
                checkAppCompatibility();
            } catch (IllegalStateException ise) {
                Log.v(TAG, "IllegalStateException Occurred:" + ise.getMessage());
                ise.printStackTrace();
                // In cases, when the fragment cannot be loaded, send the user
                // back to Starter Activity.
                goToStarterActivity();
            } catch (Exception ex) {
                Log.v(TAG, "Exception Occurred:" + ex.getMessage());
                ex.printStackTrace();
                goToStarterActivity();
            }
        }
    }

    /**
     * Navigation drawer items load.
     */
    private void loadMenuDrawerItems() {
        if (incentivioAplication.getDrawerMenuItems() == null) {
            menuDrawerArrayAdapter = new MenuDrawerArrayAdapter(this, Arrays.asList(pageTitles));
        } else {
            menuDrawerArrayAdapter = new MenuDrawerArrayAdapter(this, Arrays.asList(pageTitles),
                    incentivioAplication.getDrawerMenuItems());
        }
        mDrawerList.setAdapter(menuDrawerArrayAdapter);
        menuDrawerArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Navigation drawer click handlers.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DrawerMenuItem drawerMenuItem = menuDrawerArrayAdapter.getMenuObject(position);
            // Header items do nothing; a position with no DrawerMenuItem is treated as a normal
            // item.
            if (drawerMenuItem == null || !(drawerMenuItem.getItemType() == DrawerMenuItem.DrawerMenuItemType.TYPE_HEADER)) {
                // Initializing the default Theme.
                if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_home_text))) {
                    setTheme(R.style.homePageTheme);
                } else {
                    setTheme(R.style.AppTheme);
                }

                // In the home-screen-first flow, a signed-out user may only open home, locations,
                // sign in, blog, catalog and menu; any other item shows the authentication dialog
                // and closes the drawer.
                if(incentivioAplication.getBrand().getLoginFlow()==IBrandProperties.LoginFlow.HOME_SCREEN_FIRST && incentivioAplication.getAuthenticationSession()==null &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_home_text)) &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_locations_text)) &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_sign_in_text)) &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_blog_text)) &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_catalog_text)) &&
                        !menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_menu_text))){
                    Log.v(TAG, "No active session. please login. loading dialog with login options...");
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
                    mDrawerLayout.closeDrawer(mDrawerList);

                }else{

                    FragmentManager fragmentManager = getFragmentManager();
                    if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_home_text))) {
                        // Update the main content by replacing fragments
                        loadHomeFragment(fragmentManager);
                    } else if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_messages_text))) {
                        // In bottom-tab mode Messages always opens in FragmentHostActivity;
                        // otherwise the frame is replaced only if Messages is not already shown.
                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                            Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                            i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, MessagesFragment.class.getSimpleName());
                            startActivity(i);

                        } else if (fragmentManager.findFragmentByTag("Messages") == null) {
                            openMessagesFragment(fragmentManager);
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_member_text))) {

                        // The member item always opens the loyalty card, without checking whether
                        // Loyalty is already shown.
                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                            Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                            i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, LoyaltyCardFragment.class.getSimpleName());
                            startActivity(i);
                        } else {
                            LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
                            loyaltyCardFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                            fragmentManager.beginTransaction().replace(R.id.content_frame, loyaltyCardFragment, "Loyalty").commit();
                        }

                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))) {

                        // The loyalty item is skipped if a "Loyalty" fragment is shown. Card-id
                        // modes open the loyalty card and every other mode opens points, both
                        // under the "Loyalty" tag; the title is set in bottom-tab mode too.
                        if (fragmentManager.findFragmentByTag("Loyalty") == null) {
                             if (incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID
                                    || incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {

                                 if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled())
                                 {
                                     Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                                     i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, LoyaltyCardFragment.class.getSimpleName());
                                     startActivity(i);
                                 }else {

                                     LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
                                     loyaltyCardFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
                                     fragmentManager.beginTransaction().replace(R.id.content_frame, loyaltyCardFragment, "Loyalty").commit();
                                 }
                            } else {
                                 if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                                     Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                                     i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, PointsFragment.class.getSimpleName());
                                     startActivity(i);
                                 }else{
                                     fragmentManager.beginTransaction().replace(R.id.content_frame, new PointsFragment(),
                                             "Loyalty").commit();
                                 }
                            }
                            setTitle(getString(R.string.title_loyalty_card));
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_points_text))) {

                        // Points under its own "LoyaltyPoints" tag, so it can open even while the
                        // "Loyalty" points screen is shown.
                        if (fragmentManager.findFragmentByTag("LoyaltyPoints") == null) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                                Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                                i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, PointsFragment.class.getSimpleName());
                                startActivity(i);
                            }else{
                                fragmentManager.beginTransaction().replace(R.id.content_frame, new PointsFragment(),
                                        "LoyaltyPoints").commit();
                            }

                            setTitle(getString(R.string.title_loyalty));
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_scan_products_text))) {

                        fragmentManager.beginTransaction().replace(R.id.content_frame, new PointScannerFragment()).commit();
                        setTitle(getString(R.string.scan_points_page_header));
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_check_in_text))) {
                        // Check-in sets refreshMessageFragment before opening.
                        refreshMessageFragment = true;
                        if (fragmentManager.findFragmentByTag(getString(R.string.navigation_drawer_item_check_in_text)) == null) {

                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                                Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                                i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, CheckInFragment.class.getSimpleName());
                                startActivity(i);
                            } else{
                                fragmentManager.beginTransaction().replace(R.id.content_frame, new CheckInFragment()).commit();
                                setTitle(getString(R.string.check_in_page_header));
                            }
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_locations_text))) {

                        // Locations opens in FragmentHostActivity with a flag marking it as coming
                        // from the drawer, or in the frame in the mode given by the brand's
                        // ordering capability.
                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                            Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                            i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, StoresTabFragment.class.getSimpleName());
                            i.putExtra("coming_from_menu_drawer", true);
                            startActivity(i);
                        }else {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable(STORE_FRAGMENT_MODE_TYPE, (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU
                                    : StoresTabFragment.StoresFragmentMode.LOCATION));
                            bundle.putBoolean("show_store_list", true);
                            StoresTabFragment storesTabFragment = new StoresTabFragment();
                            storesTabFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.content_frame, storesTabFragment, "Locations").commit();
                            setTitle(getString(R.string.store_list));
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_settings_text))) {
                        if (fragmentManager.findFragmentByTag(getString(R.string.navigation_drawer_item_settings_text)) == null) {
                            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                                Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                                i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, SettingsFragment.class.getSimpleName());
                                startActivity(i);
                            }else{
                                fragmentManager.beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
                                setTitle(getString(R.string.title_activity_settings));
                            }
                        }
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_feedback_text))) {
                        fragmentManager.beginTransaction().replace(R.id.content_frame, new FeedbackFragment()).commit();
                        setTitle(getString(R.string.title_feedback));
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_contact_us_text))) {
                        fragmentManager.beginTransaction().replace(R.id.content_frame, new ContactUsFragment()).commit();
                        setTitle(getString(R.string.title_contact));
                    } else if (menuDrawerArrayAdapter.getItem(position)
                            .equalsIgnoreCase(getString(R.string.navigation_drawer_item_blog_text))) {
                        fragmentManager.beginTransaction().replace(R.id.content_frame, new BlogWebViewFragment()).commit();
                        setTitle(getResources().getString(R.string.fragment_blog_view_title_text));
                    } else if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_catalog_text))) {
                        // The catalog is a dialog fragment shown over a Home that is loaded first.
                        MainActivity.this.loadHomeFragment(fragmentManager);
                        new ProductCatalogFragment().show(fragmentManager, "product_catalog_fragment");
                    }
                    else if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_past_orders_text))) {
                        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()){
                            Intent i = new Intent(MainActivity.this, FragmentHostActivity.class);
                            i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, OrdersHistoryFragment.class.getSimpleName());
                            startActivity(i);
                        }else {
                            fragmentManager.beginTransaction().replace(R.id.content_frame, new OrdersHistoryFragment()).commit();
                            setTitle(getResources().getString(R.string.past_orders_title));
                        }
                    }
                    else if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_menu_text))
                            && !incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()) {
                        // Without ordering in the app, the menu entry opens the brand's browse-only menu.
                        startActivity(new Intent(MainActivity.this, BrandMenuGroupActivity.class).putExtra("title", getString(R.string.app_name)));
                    }
                    else if (menuDrawerArrayAdapter.getItem(position).equalsIgnoreCase(getString(R.string.navigation_drawer_item_menu_text))) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(STORE_FRAGMENT_MODE_TYPE, StoresTabFragment.StoresFragmentMode.MENU);
                        StoresTabFragment storesTabFragment = new StoresTabFragment();
                        storesTabFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.content_frame, storesTabFragment, "Locations").commit();
                        setTitle(getString(R.string.store_list));
                    } else if (menuDrawerArrayAdapter
                            .getItem(position)
                            .equalsIgnoreCase(
                                    getString(R.string.navigation_drawer_item_video_chapters_text))) {
                        if (fragmentManager.findFragmentByTag("VideoChapters") == null) {
                            VideoChaptersFragment videoChaptersFragment = new VideoChaptersFragment();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, videoChaptersFragment, "VideoChapters")
                                    .commit();
                            setTitle(getString(R.string.fragment_video_chapters_title_text));
                        }
                    } else if (menuDrawerArrayAdapter
                            .getItem(position)
                            .equalsIgnoreCase(
                                    getString(R.string.navigation_drawer_item_booklet_text))) {
                        // The booklet item only logs and opens nothing.
                        Log.v(TAG, "Invalid flavour.");
                    } else if (menuDrawerArrayAdapter
                            .getItem(position)
                            .equalsIgnoreCase(
                                    getString(R.string.navigation_drawer_item_sign_out_text))) {
                        // Sign-out first asks for confirmation; signOutConfirmationListener starts
                        // the logout chain.
                        SignOutConfirmDialog dialog=new SignOutConfirmDialog();
                        dialog.setSignOutConfirmationListener(signOutConfirmationListener);
                        dialog.show(getFragmentManager(),"sign_out");
                    } else if (menuDrawerArrayAdapter
                            .getItem(position)
                            .equalsIgnoreCase(
                                    getString(R.string.navigation_drawer_item_sign_in_text))) {
                        openSignInFragment(false);
                    }else{

                        // Titles matching no branch load Home; when the drawer profile is enabled
                        // and position 0 was tapped, the profile image upload dialog is shown too.
                        if(incentivioAplication.getBrand().isDrawerProfileEnabled() && position==0){
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.PROFILE_IMAGE_UPLOAD, null);
                        }

                        loadHomeFragment(fragmentManager);
                    }

                    // After any non-blocked item the drawer closes and the keyboard is hidden.
                    mDrawerLayout.closeDrawer(mDrawerList);
                    CommonUtils.hideSoftKeyboard(MainActivity.this);
                }
            }
        }
    }

    /**
     * Request Logout.
     */
    private void requestLogout() {
        try {
            initProgressDialog();
            authenticationService.requestLogout();

            if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            logoutRequested = false;
        } catch (IncentivioException e) {
            Log.v(TAG, "Incentivio exception:" + e.getErrorMessage() + "::" + e.getErrorDescription());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Initialize progress dialog.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
        }
    }

    /**
     * Erase the user credentials.
     */
    private void clearLoginCredentials() {

        incentivioAplication.clearAuthenticationSession();

        SharedPreferences myPrefs = getSharedPreferences("myPreference", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        // This flag stops onCreate from showing the first-launch authentication prompt right after
        // sign-out.
        prefsEditor.putBoolean("is_coming_from_logout", true);
        prefsEditor.remove("remember_me");
        prefsEditor.remove("automatic_sign_in");
        prefsEditor.remove("username");
        prefsEditor.remove("password");
        prefsEditor.remove("gcmDeviceId");
        prefsEditor.commit();

        // The list from the application is cleared in place and then set back.
        HashMap<String, String> beaconList = incentivioAplication.getBeaconList();
        beaconList.clear();
        incentivioAplication.setBeaconList(beaconList);

        Intent intent = new Intent("LogoutIntent");
        // setAction replaces the action passed to the constructor, so receivers must filter on
        // this second string.
        intent.setAction("com.insentivio.untappd.CUSTOM_LOGOUT_INTENT");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Go to Starter activity.
     */
    private void goToStarterActivity() {
        Intent i = new Intent(this, StarterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Every finish of this activity, including double-back, logout and the DEFAULT login redirect,
     * plays the back transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Unregistering from gcm.
     */
    private void unregisterFromGCM() {
        SharedPreferences pref = getSharedPreferences(
                "DeviceIdStore", 0);

        String deviceId = pref.getString("deviceId", null);
        String deviceUniqueId = pref.getString("deviceUniqueId", null);

        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + deviceUniqueId+"]");

        if (deviceId != null) {
            GCMDeviceUnregisterService gcmDeviceUnregisterService = ServiceConnectionsHolder
                    .getInstance().getGcmDeviceUnregisterService();

            if (gcmDeviceUnregisterService != null) {
                gcmDeviceUnregisterService
                        .setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {
                            @Override
                            public void onUnregisterDeviceSuccess() {
                                Log.v(TAG, "Sucessfully unregister the device from GCM.");
                                CommonUtils.saveBooleanPreference(MainActivity.this, "gcmRegisteredWithServer", false);
                                logoutUser();

                            }

                            @Override
                            public void onUnregisterError(IncentivioException exception) {
                                Log.v(TAG, "Fail to unregister the device for GCM");
                                CommonUtils.saveBooleanPreference(MainActivity.this, "gcmRegisteredWithServer", false);
                                logoutUser();
                            }
                        });

                try {
                    // A device unique id missing from the store is computed again before the
                    // unregister call.
                    if (deviceUniqueId == null) {
                        deviceUniqueId = CommonUtils.getUniqueDeviceID(MainActivity.this);
                    }
                    gcmDeviceUnregisterService.unregisterDevice(deviceUniqueId);
                    // The dialog is shown only if it was already created by an earlier logout or
                    // content load.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    CommonUtils.saveBooleanPreference(MainActivity.this, "gcmRegisteredWithServer", false);
                    logoutUser();
                }
            } else {
                CommonUtils.saveBooleanPreference(MainActivity.this, "gcmRegisteredWithServer", false);
                logoutUser();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }

            logoutUser();
        }
    }

    /**
     * Doing logout.
     */
    private void logoutUser() {
        if (ServiceConnectionsHolder.getInstance().isAuthenticationServiceConnected()) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setLogoutServiceListener(logoutServiceListener);
                requestLogout();
            }
        } else {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            // 16: authentication service
            incentivioAplication.bindService(16);
        }

    }

    private String copyFileFromAssets(String  file) {
        AssetManager am = getAssets();
        InputStream in = null;
        OutputStream out = null;
        String outPath=null;
        // The file name is the last path segment after the prefix; a string without the prefix
        // leaves no element at index 1 and throws ArrayIndexOutOfBoundsException.
        String fileName = file.split("file:///android_asset/")[1].split("/")[file.split("file:///android_asset/")[1].split("/").length-1];

        try {
            in = am.open(file.split("file:///android_asset/")[1]);
            File outFile ;
            outFile =new File(getExternalFilesDir(null), fileName);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            outPath=outFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + fileName, e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return outPath;
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; it does not close either stream,
     * so the caller must.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in .read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Handles the bottom tabs. The menu tab opens the drawer on the right, where onCreate placed
     * it; the stores tab may require sign-in and employee status; the remaining tabs require a
     * session and open in FragmentHostActivity.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tab_menu_layout){
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }else if(view.getId()==R.id.tab_two_layout){
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
                } else {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {

                            // For employee-only ordering, the cached user details must carry an
                            // EMPLOYEE attribute equal to "TRUE" in any case; if no cached details
                            // exist, or they are null, the tap does nothing.
                            if(IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                                UserDetailsResponse response = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                                if(response!=null) {
                                    if (response.getExtendedAttributes() != null && response.getExtendedAttributes().containsKey("EMPLOYEE") &&
                                            response.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                        Intent i = new Intent(this, FragmentHostActivity.class);
                                        i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, StoresTabFragment.class.getSimpleName());
                                        startActivity(i);
                                    } else {
                                        // Users without the attribute see a custom error dialog
                                        // instead of the stores screen.
                                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                                "You have to be an Example Co employee to order using this app. Please contact Example Co to request access. Thank you.");

                                    }
                                }
                                }
                            } else{
                                Intent i = new Intent(this, FragmentHostActivity.class);
                                i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, StoresTabFragment.class.getSimpleName());
                                startActivity(i);
                            }
                    }
            }else{
                Intent i = new Intent(this, FragmentHostActivity.class);
                i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, StoresTabFragment.class.getSimpleName());
                startActivity(i);
            }
        }else {
            if (incentivioAplication.getAuthenticationSession() == null) {
                Log.v(TAG, "No active session. please login. loading dialog with login options...");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
            } else {
                Intent i = new Intent(this, FragmentHostActivity.class);

                if (view.getId() == R.id.tab_one_layout) {
                    // Tab one follows the brand loyalty mode: the impact fragment for YOUR_IMPACT,
                    // its own activity for RAIN_FOREST, and points for any other mode.
                    if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.YOUR_IMPACT) {
                        i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, LoyaltyYourImpactFragment.class.getSimpleName());
                        startActivity(i);
                    } else if(incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.RAIN_FOREST)  {
                        Intent intent = new Intent(this, RainForestTrustActivity.class);
                        startActivity(intent);
                    }
                    else {
                        i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, PointsFragment.class.getSimpleName());
                        startActivity(i);
                    }
                } else if (view.getId() == R.id.tab_three_layout) {
                    i.putExtra(BOTTOM_TAB_NAVIGATION_FRAGMENT, MessagesFragment.class.getSimpleName());
                    startActivity(i);
                }
            }
        }
    }

    /**
     * All activity launches from this screen, including ones for a result, play the upward
     * transition animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Marks every offer whose distributed id equals id as READ in the stored response; a null id,
     * or a missing list, changes nothing.
     */
    private void updateOffersList(String id) {
        if(response!=null && response.getOfferList()!=null && response.getOfferList().getOffers()!=null){
            List<OfferDetailBrief> offerList =  response.getOfferList().getOffers();
            for(OfferDetailBrief offerItem: offerList){
                if(offerItem.getDistributedOfferId()!=null && id!=null){
                    if(offerItem.getDistributedOfferId().equals(id)){
                        offerItem.setStatus("READ");
                    }
                }
            }
        }
    }

    /**
     * Same rule for messages: every message with a matching distributed id is marked READ in
     * place.
     */
    private void updateMessagesList(String id) {
        if(response!=null && response.getMessageList()!=null && response.getMessageList().getMessages()!=null){
          List<MessageDetailBrief> messageList =  response.getMessageList().getMessages();
          for(MessageDetailBrief messageItem: messageList){
              if(messageItem.getDistributedMessageId()!=null && id!=null){
                  if(messageItem.getDistributedMessageId().equals(id)){
                      messageItem.setStatus("READ");
                  }
              }
          }
        }
    }

    /**
     * tvThreeBadge is assigned only in onCreate's bottom-tab branch, so outside bottom-tab mode
     * only the drawer's count is updated. This method is reached only from receivers that are
     * registered when the badge count is enabled.
     */
    private void refreshBadgeCount(){
        int count = getNewInboxCount(response);
        if(menuDrawerArrayAdapter!=null){
            menuDrawerArrayAdapter.setInboxNewCount(count);
            menuDrawerArrayAdapter.notifyDataSetChanged();
        }
        if (tvThreeBadge == null) {
            return;
        }
        // Example: a count of 7 gives "7", a single digit, so the round badge is used; 12 has two
        // digits and uses the wider badge; 0 hides the badge while keeping its space.
        String stringValue  = String.valueOf(count);
        if (count > 0) {
            tvThreeBadge.setText(stringValue);
            if (stringValue.length() == 1) {
                Drawable res = getResources().getDrawable(R.drawable.badge_circle);
                tvThreeBadge.setBackgroundDrawable(res);
            } else {
                Drawable res = getResources().getDrawable(R.drawable.badge_circle_updated_new);
                tvThreeBadge.setBackgroundDrawable(res);
            }
            tvThreeBadge.setVisibility(View.VISIBLE);
        }else{
            tvThreeBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts messages and offers whose status is "NEW", ignoring case; null statuses are skipped.
     * Example: two NEW messages, one READ message and one new offer give 3; a null response gives
     * 0.
     */
    private int getNewInboxCount(AppContentResponse response){
        int newCount=0;
        if(response!=null) {
            if (response.getMessageList() != null && response.getMessageList().getMessages() != null) {
                List<MessageDetailBrief> messageList = response.getMessageList().getMessages();
                for (MessageDetailBrief messageItem : messageList) {
                    if(messageItem.getStatus()!=null && messageItem.getStatus().equalsIgnoreCase("NEW")) {
                        newCount = newCount+1;
                    }
                }
            }

            if(response.getOfferList()!=null && response.getOfferList().getOffers()!=null){
                List<OfferDetailBrief> offerList =  response.getOfferList().getOffers();
                for(OfferDetailBrief offerItem: offerList){
                    if(offerItem.getStatus()!=null && offerItem.getStatus().equalsIgnoreCase("NEW")) {
                        newCount = newCount+1;
                    }
                }
            }
        }
        return newCount;
    }

    /**
     * Method for querying AppContentService.
     * @param progress boolean value on if progress should be shown.
     */
    private void getAppContent(boolean progress) {
        // Without a connection no request is made and a NO_INTERNET dialog is shown instead.
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
                if (appContentService != null) {
                    appContentService.setAppContentListener(this);
                    // Every request asks for page 1 with 10 items, which matches the first-page
                    // check in onAppContentServiceSuccess that decides whether to broadcast.
                    paging = new Paging();
                    paging.setCount(10);
                    paging.setCurrentPage(1);

                    if (progress) {
                        initProgressDialog();
                        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                    AppContentRequest appContentRequest =
                            new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);
                    appContentService.getAppContents(appContentRequest, false);
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Assumes the holder returns a connected service; a null here would throw a
     * NullPointerException at setAppContentListener.
     */
    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
        appContentService.setAppContentListener(this);
    }

    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse) {
    }

    @Override
    public void onAppOffersServiceError(IncentivioException exception) {
        // Offer results only need the shared progress dialog dismissed on error; success does
        // nothing.
        if (!isFinishing() && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the progress dialog, then rebroadcasts first-page content for the badge receiver.
     * Both lists must be present; one may lack paging if the other is on page 1. Example: messages
     * on page 1 with offers unpaged broadcasts; both on page 2 does not.
     */
    @Override
    public void onAppContentServiceSuccess(AppContentResponse appContentResponse) {
        if (!isFinishing() && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


        if(appContentResponse!=null) {
            AppMessagesResponse messsages = null;
            AppOffersResponse offers = null;

            if (appContentResponse.getMessageList() != null) {
                messsages = appContentResponse.getMessageList();
            }
            if (appContentResponse.getOfferList() != null) {
                offers = appContentResponse.getOfferList();
            }
            if (messsages != null && offers != null) {
                 if ( (messsages.getPaging() != null && messsages.getPaging().getCurrentPage() == 1 && offers.getPaging() == null)
                        || (offers.getPaging() != null && offers.getPaging().getCurrentPage() == 1 && messsages.getPaging() == null)
                        || (messsages.getPaging() != null && messsages.getPaging().getCurrentPage() == 1 && offers.getPaging() != null && offers.getPaging().getCurrentPage() == 1)) {
                     Intent intentBadgeCount = new Intent().setAction(BROADCAST_ACTION_FOR_NEW_MESSAGES_AND_OFFERS);
                     intentBadgeCount.putExtra(EXTRA_KEY_FOR_NEW_MESSAGES_AND_OFFERS, appContentResponse);
                     // The broadcast reaches newOffersAndMessages only if the badge receivers were
                     // registered in onCreate; that receiver stores the response and redraws the
                     // badge.
                     LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentBadgeCount);
                 }
            }
        }
    }

    @Override
    public void onAppContentServiceError(IncentivioException exception) {
        // On error the dialog is dismissed and the badge keeps its previous content.
        if (!isFinishing() && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        exception.printStackTrace();
    }
}
