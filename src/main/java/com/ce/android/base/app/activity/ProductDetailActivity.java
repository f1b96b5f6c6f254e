/*
 * Shows one product whose title, descriptions, IDs and image URL lists arrive as intent extras,
 * and offers two actions: opening the brand's product-action screen, and sharing to Facebook,
 * Twitter or Google Plus. When the brand's login flow is HOME_SCREEN_FIRST and no session exists,
 * either action first shows an authentication dialog, and the chosen sign-in or sign-up is routed
 * by startActionActivity using two click flags. Sharing passes a storage-permission check before a
 * network-specific method builds the text and picks an image. A successful share response then
 * requests activity-based content for the product; returned messages or offers open the check-in
 * result screen and a local broadcast asks the messages list to refresh. The content service comes
 * from ServiceConnectionsHolder, either at once in onCreate or later through the connection
 * callback, and this activity registers itself as its listener.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog.SocialShareType;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.ServiceConnectionsHolder.ServiceConnectionsHolderListener;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties.LoginFlow;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inherits the publishTo... methods, displaySocialShareDialog and the onSocialMediaResponse hook
 * from its superclass. It also implements the content listener, so the content service delivers
 * its success and error results back to this activity.
 */
public class ProductDetailActivity extends AbstractSocialShareBaseActivity implements ActivityBasedContentListener{

    private ImageView defaultImage;
    /**
     * Extra keys are used both to read this activity's own intent and to fill the intent for the
     * product-action screen, so every sender must use these same constants.
     */
    public static final String TITLE_KEY 					= "TITLE_KEY";
    public static final String SHORT_DESCRIPTION_KEY 		= "SHORT_DESCRIPTION_KEY";
    public static final String LONG_DESCRIPTION_KEY 		= "LONG_DESCRIPTION_KEY";
    public static final String ITEM_ID_KEY 		            = "ITEM_ID_KEY";
    public static final String AUTHENTICATION_KEY 		    = "AUTHENTICATION_KEY";
    /**
     * Values stored under AUTHENTICATION_KEY tell the next screen which authentication form the
     * user picked in the dialog.
     */
    public static final String AUTHENTICATION_TYPE_SIGN_IN 	= "SIGN_IN";
    public static final String AUTHENTICATION_TYPE_SIGN_UP 	= "SIGN_UP";

    /**
     * Static, so these lists are shared by every instance; each onCreate replaces them with the
     * lists from its own intent before they are forwarded to the product-action screen.
     */
    private static ArrayList<String> mediumImages;
    private static ArrayList<String> smallImages;

    public static final String MEDIUM_IMAGE_KEY 		    = "MEDIUM_IMAGE_KEY";
    public static final String SMALL_IMAGE_KEY 			    = "SMALL_IMAGE_KEY";
    public static final String EXTERNAL_ID_KEY             = "external_id_key";
    /**
     * Store ID is read and forwarded only when the brand uses cached catalog services; otherwise
     * it stays null.
     */
    public static final String STORE_ID_KEY                = "store_id_key";

    private IncentivioAplication incentivioAplication;

    private TextView productTitleTextView;
    private TextView productContentTextView;
    private TextView productDurationTextView;

    private ImageButton doneButton;
    private ImageButton productActionButton;
    private ImageButton shareButton;

    private ViewPager mPager;

    private ImageSliderAdapter mAdapter;

    private String title;
    private String shortDescription;
    private String longDescription;

    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    /**
     * Set true when a content request starts and cleared only on success. The RETRY button of any
     * dialog can then re-issue the request with the event name remembered in the next field.
     */
    private boolean isRequestingActivityBasedContent 	= false;
    private String requestedActivityBasedEventName 	    = null;

    private DisplayInfo displayInfo = null;

    private String itemId;
    private String externalItemId;
    private String storeId;

    private ActivityBasedContentService activityBasedContentService 	= null;
    private ProgressDialog progressDialog = null;

    /**
     * Set in onCreate when a session already exists, and overwritten from the authentication
     * screen's result.
     */
    private boolean isUserAuthenticated = false;

    /**
     * After either button is pressed exactly one flag is true. The dialog callback reads them
     * through startActionActivity to learn which button raised the authentication prompt.
     */
    private boolean isProductActionBtnClicked = false;
    private boolean isShareBtnClicked         = false;

    /**
     * Handles buttons from every custom alert dialog this activity shows; CUSTOM_ERROR dialogs are
     * ignored entirely, including their removal.
     */
    private CustomAlertDialogListener customAlertDialogListener 	= new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
                                               CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR)
            {
                // Removes the dialog before acting, so a sign-out, a retry dialog or a new screen
                // is not layered over it.
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());

                switch (buttonEvent) {

                    // DISMISS signs the user out whatever the dialog type was.
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(ProductDetailActivity.this);
                        break;
                    // Re-sends only while a content request is pending. The flag is cleared only
                    // on success, so after a NO_INTERNET or GENERIC_ERROR dialog it is still true
                    // and the same event name is requested again.
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        if(isRequestingActivityBasedContent){
                            getActivityBasedContent(requestedActivityBasedEventName);
                        }
                        break;
                    default:
                        break;
                }

                // SIGN_UP, SIGN_IN and CANCEL fell to the default branch above, so they are
                // handled only here, for the authentication dialog.
                if(customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION){
                    CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                    switch (buttonEvent) {
                        case SIGN_UP:
                            Log.v(TAG, "[Custom Alert Dialog] Sign-up clicked.");
                            startActionActivity(AUTHENTICATION_TYPE_SIGN_UP);
                            break;
                        case SIGN_IN:
                            Log.v(TAG, "[Custom Alert Dialog] Sign-in clicked.");
                            startActionActivity(AUTHENTICATION_TYPE_SIGN_IN);
                            break;
                        case CANCEL:
                            Log.v(TAG, "[Custom Alert Dialog] Cancel clicked.");
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    };
    /**
     * Receives connection changes from the shared holder; it is registered in onCreate before any
     * bind request so a late connection is not missed.
     */
    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolderListener() {

        @Override
        public void onServiceDisconnected(int serviceType) {

            if(serviceType == 8){
                Log.v(TAG, "Distribute Message Service Disconnected.");

            }

            if(serviceType == 9 ){
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
        }

        @Override
        public void onServiceConnected(int serviceType) {
            // Type 9 is the connection for which the holder's activity-based content service is
            // fetched. This reattaches the listener when the service connects after onCreate asked
            // for the bind.
            if(serviceType == 9 ){
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();

                if(activityBasedContentService != null){
                    activityBasedContentService.setActivityBasedContentListener(ProductDetailActivity.this);
                }
            }
        }
    };

    private SocialShareType socialShareType = SocialShareType.CANCEL;

    private static final int REQUEST_EXTERNAL_STORAGE = 6970;

    /**
     * Stores the chosen network in a field because the permission result arrives later through a
     * callback that does not carry it.
     */
    private CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = new CustomSocialShareAlertDialogListener() {

        @Override
        public void onSocialShareItemClicked(SocialShareType socialShareType) {
            ProductDetailActivity.this.socialShareType = socialShareType;
            switch (socialShareType) {
                case CANCEL:
                    Log.v(TAG, "Social share dialog canceled.");
                    break;
                default:
                    checkForExternalStoragePermissions();
                    break;

            }
        }
    };

    /**
     * On API 23 and above both read and write storage permissions must already be granted to share
     * at once; otherwise both are requested and the flow continues in onRequestPermissionsResult.
     * Below API 23 permissions are granted at install, so sharing proceeds directly.
     */
    private void checkForExternalStoragePermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have read and write permissions
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);

            }else{
                // We do not have the permission..
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Asynchronous: the result comes back under REQUEST_EXTERNAL_STORAGE, and
                // processSocialShareItem runs only from there.
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == REQUEST_EXTERNAL_STORAGE) {

            // Requires two granted entries, matching the READ then WRITE order of the request. A
            // shorter array, such as the empty one Android returns for an interrupted request,
            // falls to the toast.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);

            }else{
                Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Forwards every result to the superclass, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps the stored choice to one network's post method; CANCEL and any other value only log or
     * do nothing.
     */
    private void processSocialShareItem(SocialShareType socialShareType){
        switch (socialShareType) {
            case CANCEL:
                Log.v(TAG, "Social share dialog canceled.");
                break;
            case FACEBOOK:
                postToFb();
                break;
            case TWITTER:
                postToTwitter();
                break;
            case GOOGLE_PLUS:
                postToGooglePlus();
                break;
            default:
                break;
        }
    }

    /**
     * This runs after the user picks sign-in or sign-up in the authentication dialog. Each button
     * sets its own click flag and clears the other, so the branch taken matches the button last
     * pressed.
     */
    private void startActionActivity(String authenticationType){

        // Product-action path. It forwards the same extras as a direct button press plus the
        // chosen authentication type, so the target screen can run sign-in or sign-up itself
        // before acting.
        if(isProductActionBtnClicked){
            Intent startProductActionActivity = new Intent ( getApplicationContext(),
                    IncentivioAplication.getIncentivioAplicationInstance().getBrand().getProductActionActivityClass());

            startProductActionActivity.putExtra(TITLE_KEY, title);
            startProductActionActivity.putExtra(LONG_DESCRIPTION_KEY, longDescription);
            startProductActionActivity.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
            startProductActionActivity.putExtra(EXTERNAL_ID_KEY, externalItemId);
            startProductActionActivity.putExtra(ITEM_ID_KEY, itemId);
            startProductActionActivity.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
            startProductActionActivity.putExtra(SMALL_IMAGE_KEY, smallImages);
            startProductActionActivity.putExtra(AUTHENTICATION_KEY, authenticationType);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                startProductActionActivity.putExtra(STORE_ID_KEY, storeId);
            }
            startActivity(startProductActionActivity);

        }else if(isShareBtnClicked){
            // Share path opens the authentication screen for a result with request code 1.
            // onActivityResult only updates isUserAuthenticated and does not reopen the share
            // dialog.
            Intent startAuthenticationActivity = new Intent ( this, AuthenticationActivity.class);
            startAuthenticationActivity.putExtra(AUTHENTICATION_KEY, authenticationType);
            startActivityForResult(startAuthenticationActivity, 1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.product_details);

        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

        // Set the Header title
        setTitle(getString(R.string.product_detail_page_header));

        //Changing the Home as Up button
        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        // getIdentifier returns 0 when the platform has no such id, so the swap of the up-button
        // image is skipped then.
        if (upId > 0) {
            ImageView up = (ImageView) findViewById(upId);

            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }

        }

        // Any non-null session counts as signed in at creation time.
        if(incentivioAplication.getAuthenticationSession() != null){
            isUserAuthenticated = true;
        }


        // Every value below is read from this bundle; keys absent from the intent yield null
        // strings or lists.
        Bundle message = getIntent().getExtras();
        title = message.getString(TITLE_KEY);
        shortDescription = message.getString(SHORT_DESCRIPTION_KEY);
        longDescription = message.getString(LONG_DESCRIPTION_KEY);
        externalItemId = message.getString(EXTERNAL_ID_KEY);
        itemId = message.getString(ITEM_ID_KEY);
        mediumImages = message.getStringArrayList(MEDIUM_IMAGE_KEY);
        smallImages = message.getStringArrayList(SMALL_IMAGE_KEY);

        // Mirrors the forwarding condition, so storeId is only non-null when it will be sent on.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
            storeId = message.getString(STORE_ID_KEY);
        }


        productTitleTextView = (TextView) findViewById(R.id.product_title);
        productTitleTextView.setText(title);

        productContentTextView = (TextView) findViewById(R.id.product_detail);
        productContentTextView.setText(shortDescription);

        productDurationTextView = (TextView) findViewById(R.id.product_duration);
        productDurationTextView.setText(longDescription);

        doneButton = (ImageButton) findViewById(R.id.product_detail_done_button);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        productActionButton = (ImageButton) findViewById(R.id.product_action_button);
        productActionButton.setVisibility(View.VISIBLE);
        productActionButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flags are set before the login check so a later dialog choice is routed to the
                // product-action screen.
                isProductActionBtnClicked = true;
                isShareBtnClicked = false;

                // The prompt appears only for HOME_SCREEN_FIRST without a session; any other login
                // flow, or an existing session, opens the screen directly.
                if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
                        && incentivioAplication.getAuthenticationSession() == null) {

                    Log.v(TAG, "No active session. please login. loading dialog with login options...");
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);

                } else {

                    // Unlike startActionActivity, this intent carries no AUTHENTICATION_KEY, which
                    // lets the target tell a signed-in entry from one that still needs
                    // authentication.
                    Intent startProductActionActivity = new Intent(getApplicationContext(),
                            IncentivioAplication.getIncentivioAplicationInstance().getBrand().getProductActionActivityClass());

                    startProductActionActivity.putExtra(TITLE_KEY, title);
                    startProductActionActivity.putExtra(LONG_DESCRIPTION_KEY, longDescription);
                    startProductActionActivity.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
                    startProductActionActivity.putExtra(ITEM_ID_KEY, itemId);
                    startProductActionActivity.putExtra(EXTERNAL_ID_KEY, externalItemId);
                    startProductActionActivity.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
                    startProductActionActivity.putExtra(SMALL_IMAGE_KEY, smallImages);

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                        startProductActionActivity.putExtra(STORE_ID_KEY, storeId);
                    }

                    startActivity(startProductActionActivity);
                }

            }
        });

        shareButton = (ImageButton) findViewById(R.id.product_detail_share_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Marks share as the source so a sign-in or sign-up choice opens the
                // authentication screen instead of the product-action screen.
                isShareBtnClicked = true;
                isProductActionBtnClicked = false;

                if(incentivioAplication.getBrand().getLoginFlow() == LoginFlow.HOME_SCREEN_FIRST
                        && incentivioAplication.getAuthenticationSession() == null){

                    Log.v(TAG, "No active session. please login. loading dialog with login options...");
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
                } else {

                    // The dialog reports the picked network to
                    // customSocialShareAlertDialogListener, which starts the permission check.
                    displaySocialShareDialog(customSocialShareAlertDialogListener);

                }
            }
        });

        CommonUtils.setTextViewStyle(getApplicationContext(), productTitleTextView, TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), productContentTextView, TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), productDurationTextView, TextViewTypes.LONG_DESCRIPTION);

        if(getActionBar()!=null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
        }

        CommonUtils.centerActionBarTitle(this);

        // On API 19 and above the home icon and logo are hidden, leaving the transparent up
        // indicator set earlier.
        if (android.os.Build.VERSION.SDK_INT > 18) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        getActionBar()
                .setBackgroundDrawable(
                        getResources()
                                .getDrawable(
                                        R.color.action_bar_background_color));

        FrameLayout imageSlider = (FrameLayout) findViewById(R.id.image_slider_layout);
        defaultImage= (ImageView)findViewById(R.id.default_image);
        // The slider is built only for at least one image. With a null or empty list, mAdapter and
        // mPager stay null, which every share method checks before using the current page.
        if (mediumImages != null && mediumImages.size() > 0) {
            defaultImage.setVisibility(View.GONE);
            imageSlider.setVisibility(View.VISIBLE);
            initImageSlider();
        }
        else {
            defaultImage.setVisibility(View.VISIBLE);
            imageSlider.setVisibility(View.GONE);
        }

        //Get service Connections from the Service Connections Holder
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        //About the check in activity based content Service
        if(ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()){
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();

            if(activityBasedContentService != null){
                activityBasedContentService.setActivityBasedContentListener(this);
            }
        } else {

            // Not yet connected: asks the application to bind service type 9. The holder listener
            // registered just above then attaches this activity once the connection arrives.
            IncentivioAplication.getIncentivioAplicationInstance().bindService(9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles any request code; only RESULT_OK with data updates the flag, and a missing
        // "Authentication" extra reads as false.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            isUserAuthenticated = data.getBooleanExtra("Authentication", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls the overridden finish so the back transition animation plays.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only home, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "OnResume Product Detail Activity.");

    }

    private void showProgressDialog(){

        // A non-null field means a dialog is already up, so repeated calls do not stack dialogs;
        // it is non-cancelable, so only stopProgressDialog closes it.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    private void stopProgressDialog(){
        try {
            // Nulls the field after dismissing so the next showProgressDialog creates a fresh
            // dialog; an exception from dismiss, for example when the window is gone, is only
            // logged.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

            Log.d(TAG,"Exception Occurred::"+e.getMessage());
        }


    }

    private void postToFb(){


        String title = "";

        // Uses displayInfo text only when it is non-empty, otherwise the text shown on screen; the
        // Facebook title gets a trailing newline only in the displayInfo case.
        if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
            title = displayInfo.getTitle()+"\n";
        } else {
            title = productTitleTextView.getText().toString();
        }

        String description = "";


        if (displayInfo != null && displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equalsIgnoreCase("")) {
            description = displayInfo.getShortDescription()+" ";
        } else {
            description = productContentTextView.getText().toString()+" ";
        }

        String contentURL = getTheBrandURL();

        // The image is the slider page being viewed: with the pager on index 2, getCurrentImage(2)
        // is turned into a full URI and parsed. With no slider, Facebook is called without an
        // image.
        if (mAdapter != null && mPager != null && mAdapter.getCurrentImage(mPager.getCurrentItem()) != null) {
            // Stored in a field and parsed into a Uri in the call below.
            imageUrl = CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem()));
            publishToFacebook(title,description,  Uri.parse(imageUrl), contentURL);
        } else {
            publishToFacebook(title, description, null, contentURL);
        }


    }

    private void postToTwitter(){

        String title = "";

        // Twitter text is only the title plus a space; the content URL is passed separately.
        if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
            title = displayInfo.getTitle() + " ";
        } else {
            title = productTitleTextView.getText().toString() + " ";
        }

        String contentURL = getTheBrandURL();

        Uri imageUri = null;

        // The adapter's bitmap URI is preferred when set, so a page image already available as a
        // Uri is reused without loading it again.
        if(mAdapter != null && mAdapter.getBmpUri() != null){
            imageUri = mAdapter.getBmpUri();
        }

        if (imageUri != null) {

            try {

                publishToTwitter(incentivioAplication.getBrand().getTwitterConsumerKey(), incentivioAplication.getBrand().getTwitterConsumerSecret(), title, imageUri, contentURL);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: "+e.getMessage());
                Toast.makeText(ProductDetailActivity.this, "Exception Occurred: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else if (mAdapter != null && mPager != null && mAdapter.getCurrentImage(mPager.getCurrentItem()) != null) {

            // Copied so the anonymous listener below captures an unchanging value.
            String ShareTitle = title;

            // Shown while the page image loads asynchronously; it is dismissed in
            // onLoadingComplete before publishing.
            showProgressDialog();

            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem())), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    // The loaded bitmap is turned into a local Uri because publishToTwitter takes
                    // an image Uri, not a Bitmap.
                    Uri shareImageUri = CommonUtils.getLocalBitmapUri(loadedImage);

                    stopProgressDialog();

                    try {

                        publishToTwitter(incentivioAplication.getBrand().getTwitterConsumerKey(), incentivioAplication.getBrand().getTwitterConsumerSecret(), ShareTitle, shareImageUri, contentURL);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Exception Occurred: "+e.getMessage());
                        Toast.makeText(ProductDetailActivity.this, "Exception Occurred: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {

            try {

                // With no slider the default image view's picture is converted to a local Uri, so
                // a post always carries an image.
                publishToTwitter(incentivioAplication.getBrand().getTwitterConsumerKey(), incentivioAplication.getBrand().getTwitterConsumerSecret(), title, CommonUtils.getLocalBitmapUri(defaultImage), contentURL);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: "+e.getMessage());
                Toast.makeText(ProductDetailActivity.this, "Exception Occurred: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Google Plus gets a single text block. For example, title "Latte" and description "Hot" give
     * "Latte\nHot \n" followed by the brand URL; the image follows the same three-way choice as
     * Twitter.
     */
    private void postToGooglePlus() {

        String title = "";

        if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
            title = displayInfo.getTitle() + "\n";
        } else {
            title = productTitleTextView.getText().toString() + "\n";
        }

        if (displayInfo != null && displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equalsIgnoreCase("")) {
            title = title + displayInfo.getShortDescription() + " ";
        } else {
            title = title + productContentTextView.getText().toString()+" ";
        }

        String contentURL = getTheBrandURL();

        title = title + "\n" + contentURL;

        Uri imageUri = null;

        if(mAdapter != null && mAdapter.getBmpUri() != null){
            imageUri = mAdapter.getBmpUri();
        }

        if (imageUri != null) {

            publishToGooglePlus(title, imageUri, contentURL);

        } else if (mAdapter != null && mPager != null && mAdapter.getCurrentImage(mPager.getCurrentItem()) != null) {

            // Final copy for capture by the loader callback, since title is reassigned above.
            final String ShareTitle = title;

            showProgressDialog();

            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem())), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    Uri shareImageUri = CommonUtils.getLocalBitmapUri(loadedImage);

                    stopProgressDialog();

                    // getTheBrandURL returns the same value as contentURL computed earlier.
                    publishToGooglePlus(ShareTitle, shareImageUri, getTheBrandURL());
                }
            });

        } else {

            publishToGooglePlus(title, CommonUtils.getLocalBitmapUri(defaultImage), contentURL);

        }

    }

    private String getTheBrandURL() {
        // Fallback link used when there is no brand or the brand has no URL.
        String contentURL = "http://www.brand.example";

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() != null){
            contentURL = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl();
        }
        return contentURL;
    }

    /** Issues a request to the Incentivio Platform to get the message/offers available.
     *
     * @param activityBasedEventName The event name for which the message/offer is requested.
     */
    private void getActivityBasedContent(String activityBasedEventName){

        // Recorded before the connectivity check, so RETRY on the NO_INTERNET dialog repeats the
        // same event.
        this.isRequestingActivityBasedContent = true;
        this.requestedActivityBasedEventName = activityBasedEventName;

        if(CommonUtils.isConnectionAvailable(this)){

            // Falls back to the application's default location when no last-known fix exists, so
            // latitude and longitude are filled in the request.
            Location location = LocationUtil.getInstance().getLastKnownLocation();

            if(location == null){
                location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }

            ActivityBasedContentRequest activityBasedContentRequest;

            try {

                // If the service has not connected yet, nothing is sent and no dialog is shown,
                // while the pending flag stays true.
                if(activityBasedContentService != null){


                    // Each request carries one event mapped to one product ID: with itemId "42"
                    // and event "product_share:fb" the map is {"product_share:fb": ["PRO:42"]}.
                    ArrayList<String> eventIDs = new ArrayList<String>();
                    eventIDs.add("PRO:"+itemId);

                    HashMap<String, ArrayList<String>> events = new HashMap<String, ArrayList<String>>();
                    events.put(activityBasedEventName, eventIDs);

                    activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            CommonUtils.getCurrentDateTime(), events);

                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    // Shown after the request is issued; either the success or the error callback
                    // closes it.
                    showProgressDialog();
                }

            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState) {

        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::"+socialMediaType+" ::State::"+socialMediaResponseState);
        // Only a SUCCESS state triggers a content request, with one event name per network;
        // failures and other networks do nothing further.
        switch (socialMediaType) {
            case FB:
                if(socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("product_share:fb");
                }
                break;
            case G_PLUS:
                if(socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("product_share:goog");
                }
                break;
            case TWITTER:
                if(socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("product_share:tw");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityBasedContentServiceSuccess(
            ActivityBasedContentResponse response) {

        stopProgressDialog();

        // Cleared so a later RETRY from an unrelated dialog does not re-send this request.
        isRequestingActivityBasedContent = false;

        // Replaces the application-wide message and offer lists with this response's contents.
        incentivioAplication.setMessageList(response.getMessageList().getMessages());
        incentivioAplication.setOfferList(response.getOfferList().getOffers());

        // The result screen opens only when at least one message or offer came back; the refresh
        // broadcast below is sent in every success case.
        if(!incentivioAplication.getMessageList().isEmpty() || !incentivioAplication.getOfferList().isEmpty()){
            Intent startCheckInResultActivity = new Intent ( this, CheckInResultActivity.class);
            startCheckInResultActivity.putExtra("cameFrom", "product");
            startCheckInResultActivity.putExtra("postId", itemId);
            startCheckInResultActivity.putExtra("socialMediaName", "Facebook");
            startActivity(startCheckInResultActivity);
        }

        broadcastToRefreshMessageFragment();
    }

    @Override
    public void onActivityBasedContentServiceError(IncentivioException error) {
        stopProgressDialog();

        Log.d(TAG, "Check in result loading failed");

        // Token or authorization errors send the user to sign-in and close this screen; any other
        // error shows a generic dialog whose RETRY repeats the request.
        if (error.getErrorDescription().equalsIgnoreCase("invalid_token")
                || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void goToSignInActivity(){
        // Sent only through LocalBroadcastManager, so it reaches receivers inside this app
        // process; the activity finishes right after.
        Intent sigInIntent = new Intent().setAction( "open_sign_in" );
        LocalBroadcastManager.getInstance(this).sendBroadcast(sigInIntent);
        finish();

    }

    /**
     * Broadcast intent to refresh the messages
     */
    private void broadcastToRefreshMessageFragment(){
        // Local broadcast matched by action string, so receivers must register this exact action.
        Intent broadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Static paging state, shared by every instance of this activity.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES =0;

    private String imageUrl;

    /**
     * Called only when mediumImages has at least one entry, so NUM_PAGES below is at least 1.
     */
    private void initImageSlider(){

        mPager = (ViewPager) findViewById(R.id.pager);

        mAdapter = new ImageSliderAdapter(this, mediumImages);
        mPager.setAdapter(mAdapter);
        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        final float density = getResources().getDisplayMetrics().density;

        // Converts a 5 dp radius to pixels: at density 2.0 the radius is 10 px.
        indicator.setRadius(5 * density);

        NUM_PAGES =mediumImages.size();

        // Hide the indicator when there is only one image
        if(NUM_PAGES == 1){
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            // Attaching the indicator to the pager lets it draw the current page; with a single
            // image it stays detached and hidden.
            indicator.setViewPager(mPager);

        }

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };

        // Keeps currentPage equal to the page the user has moved to, so the stored index follows
        // manual swipes.
        indicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

    }

    @Override
    public void startActivity(Intent intent) {
        // Overridden so every screen started here, including ones from listeners and dialogs,
        // plays the upward transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(ProductDetailActivity.this);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same transition for screens started for a result, such as the authentication screen.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(ProductDetailActivity.this);
    }

    @Override
    public void finish() {
        // Every exit path (done button, back, menu, sign-in redirect) goes through here, so the
        // back transition always plays.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(ProductDetailActivity.this);
    }
}
