/*
 * Shows a single distributed message and lets the user mark it read, delete it and share it. The
 * message is fetched by id once the distributed message service is connected, either straight from
 * onCreate or from the service-holder listener, and its success callback fills the text, then
 * picks an embedded-video web view or an image path (GIF bytes or an ImageLoader bitmap). Status
 * updates (READ, DELETED) and the retry dialog share messageUpdateRequestMode,
 * distributedMessageId and isRequestingActivityBasedContent, which decide what a Retry replays.
 * Sharing runs through the share dialog, a storage-permission check and a per-network post; a
 * Facebook success asks the activity-based content service for rewards, which may open the
 * check-in result screen. The holder listener installed in onCreate is given back in onDestroy,
 * which also cancels the pending blur steps and recycles bitmaps.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Message detail screen
 * <p/>
 * It shows the message header, image, short description and long description.
 */
public class MessageDetailActivity extends AbstractSocialShareBaseActivity implements DistributedMessageListener,
        DistributedMessageUpdateStatusListener, ActivityBasedContentListener {

    /**
     * Field to store the TAG.
     */
    private static final String TAG = MessageDetailActivity.class.getSimpleName();
    /**
     * Constant value for External Storage permissions request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 6969;
    /**
     * Field to store TextView for the title of the detail view.
     */
    private TextView messageTitleTextView;
    /**
     * Field to store TextView for the short description of the detail view.
     */
    private TextView messageContentTextView;
    /**
     * Field to store TextView for the long description of the detail view.
     */
    private TextView messageDurationTextView;
    /**
     * Field to store ImageView for the image of the detail view.
     */
    private ImageView messageImageView;
    /**
     * Field to store GIFImageView for the GIF image of the detail view.
     */
    private GifImageView gifImageView;
    /**
     * Field to store the web view used to play embedded videos.
     */
    private VideoEnabledWebView videoEnabledWebView;
    /**
     * Field to store the web chrome client.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Second view handed to the video chrome client in setUpWebViewForVideo, after the image
     * container.
     */
    private FrameLayout customViewContainer;
    /**
     * Holds the message image. loadImage resizes it to the computed image height, getItemWidth
     * reads its measured width, and it is the first view handed to the video chrome client.
     */
    private FrameLayout imageContainerFrameLayout;
    /**
     * Field to store whether user is from check in result screen or not.
     */
    private boolean is_from_check_in_result = false;
    /**
     * Field to store the progress dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Field to store whether user is performing any activity based request or not.
     */
    private boolean isRequestingActivityBasedContent = false;
    /**
     * Field to store requested activity based event name.
     */
    private String requestedActivityBasedEventName = null;
    /**
     * Field to store whether web view video enabled or not.
     */
    private boolean isVideoWebViewEnabled = false;
    /**
     * Field to store whether image is loading or not.
     */
    private boolean isLoadingImage = false;
    /**
     * Field to store whether GIF image is loading or not.
     */
    private boolean isLoadingGIFImage = false;
    /**
     * Field to store whether image loaded or not.
     * <p/>
     * Used to recycle the memory.
     */
    private boolean isImageLoaded = false;
    /**
     * Field to store the BlurDrawable of Detail view.
     */
    private BlurDrawable blurDrawable = null;
    /**
     * Field to store the Relative Layout of Detail view.
     * Which has background to blur.
     */
    private RelativeLayout relativeLayout = null;
    /**
     * Handler that posts the delayed blur steps; its callbacks are removed in onDestroy.
     */
    private Handler blurHandler = null;
    /**
     * Distributed Message Response object which holds the detail.
     * <p/>
     * This is received from the distributed message service.
     */
    private DistributedMessageResponse distributedMessageResponse = null;
    /**
     * Field to store the image URI.
     */
    private String imageUrl;
    /**
     * Read once in onCreate from the holder, with no binding or listener. When it is null, the
     * non-video branch of onDistributedMessageServiceSuccess sends no image request, so neither
     * the GIF path nor loadImage starts from there.
     */
    private RetrieveGIFImageService retrieveGIFImageService = null;
    /**
     * Row holding the share controls. It starts GONE, is brought to the front in onCreate, and in
     * blur mode is made visible by the second delayed blur step.
     */
    private LinearLayout shareRow;
    private ImageButton realShareButton;
    /**
     * Overlay layout. Any touch on it hides it and makes the three network buttons invisible; the
     * touch is consumed there.
     */
    private RelativeLayout blurLayout;
    private ImageButton shareViaFb;
    private ImageButton shareViaTwitter;
    private ImageButton shareViaGooglePlus;
    /**
     * Both buttons are made visible in onCreate. Done simply finishes; the delete listener is
     * attached in onResume.
     */
    private ImageButton doneButton;
    private ImageButton deleteButton;
    /**
     * Field to store the activity based content service.
     */
    private ActivityBasedContentService activityBasedContentService = null;
    /**
     * Field to store the distribute message service.
     */
    private DistributedMessageService distributedMessageService = null;
    /**
     * Field to store the app context object.
     */
    private IncentivioAplication appContext;
    /**
     * Field to store the progress indicator.
     */
    private View loadingLayout;
    /**
     * Custom Alert Dialog Listener to receive dialog interaction events.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // Handles buttons from dialogs that this screen shows through
        // CommonUtils.displayAlertDialog with this listener. Dialogs of type CUSTOM_ERROR are
        // ignored entirely; the others are force-removed before their button is handled.
        @Override
        public void onCustomAlertDialogClicked(
                CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                CommonUtils.forceRemoveCustomDialog(MessageDetailActivity.this.getFragmentManager());
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    // Retry replays the last request in a fixed order of priority. A pending
                    // activity-based request wins first. Otherwise the update mode decides: null,
                    // READ or any unknown value re-fetches the detail, and DELETED resends the
                    // delete. For example, a delete that failed while offline has set the mode to
                    // DELETED, so Retry calls messageDelete again with the stored id.
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isRequestingActivityBasedContent) {
                            getActivityBasedContent(requestedActivityBasedEventName);
                        } else if (messageUpdateRequestMode == null) {
                            getDistributedMessageDetail();
                        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                            getDistributedMessageDetail();
                        } else if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                            // distributedMessageId is assigned when the detail request is built,
                            // from the "distributed_message_id" extra or the push "MessageID"
                            // extra.
                            messageDelete(distributedMessageId);
                        } else {
                            getDistributedMessageDetail();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Server message id taken from the detail response at the end of
     * onDistributedMessageServiceSuccess. It forms the "MSG:" event id in getActivityBasedContent;
     * before the detail arrives it is null.
     */
    private String messageId;
    /**
     * Field to store the requested message status update mode.
     */
    private String messageUpdateRequestMode;
    /**
     * Id sent in detail, read and delete requests and passed as the postId extra to the check-in
     * result screen. A delete clicked before it is assigned sends whatever value it holds,
     * possibly null.
     */
    private String distributedMessageId;
    /**
     * Field to store whether the detail view background blur is enabled or not.
     */
    private boolean isBlurEnabled;
    /**
     * Service Connection Holder Listener to receive service interaction events
     * and binder from the service.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

        // Called by the holder when a bind completes. On type 8 the distributed message service is
        // fetched from the holder, both listeners are registered and the detail is requested. The
        // listeners are set before the request so its response reaches this activity. On type 9
        // only the activity-based content listener is registered; nothing is requested until a
        // share succeeds.
        @Override
        public void onServiceConnected(int serviceType) {
            if (serviceType == 8) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageListener(MessageDetailActivity.this);
                    distributedMessageService.setDistributedMessageUpdateStatusListener(MessageDetailActivity.this);
                    getDistributedMessageDetail();
                }
            }
            if (serviceType == 9) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(MessageDetailActivity.this);
                }
            }
        }

        // Disconnects are only logged. The service fields keep their references, so later calls
        // still go to the last service object obtained.
        @Override
        public void onServiceDisconnected(int serviceType) {
            if (serviceType == 8) {
                Log.v(TAG, "Distribute Message Service Disconnected.");
            }
            if (serviceType == 9) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
        }
    };
    /**
     * The holder listener this screen replaced, given back when it closes.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener previousServiceConnectionsHolderListener;
    /**
     * Facebook share dialog and the callback manager it reports through. onActivityResult forwards
     * results to the manager so that the callback registered in onCreate fires.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * Network chosen in the share dialog, starting as CANCEL. It is kept in a field because the
     * permission request is answered asynchronously, and the post is dispatched from
     * onRequestPermissionsResult using this stored value.
     */
    private CustomSocialShareAlertDialog.SocialShareType socialShareType = CustomSocialShareAlertDialog.SocialShareType.CANCEL;
    private CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = new CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener() {
        // The choice is stored before the permission check so that both the immediate path and the
        // later permission callback post to the same network. CANCEL only logs and never reaches
        // the permission check.
        @Override
        public void onSocialShareItemClicked(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
            MessageDetailActivity.this.socialShareType = socialShareType;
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
     * Method to check whether the application has external storage permissions
     * (read and write).
     * <p/>
     * If not, they will be requested from the system.
     */
    private void checkForExternalStoragePermissions() {
        // Runtime checks apply from Android 6 (API 23). Below that, storage permissions are
        // granted at install and the share proceeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have storage permission
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both read and write must already be granted to skip the request; one missing
            // permission makes the code ask for both.
            if (writePermission == PackageManager.PERMISSION_GRANTED
                    && readPermission == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                // We do not have permission, request it
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Returns immediately. The outcome arrives in onRequestPermissionsResult under
                // REQUEST_EXTERNAL_STORAGE, and only there does the share continue.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            // Android M Permission Check is not required.
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);
        }
    }

    /**
     * Handles the storage request made by checkForExternalStoragePermissions. At least two results
     * are required, in the order asked (read, then write), and both must be granted. An empty
     * array, which the system returns when the request is interrupted, or any denial shows the
     * "not granted" toast and nothing is posted. Other request codes go straight to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Both read and write permissions must be granted.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text),
                        Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches the stored choice to the matching post method. Values outside the four listed
     * cases match no branch and do nothing.
     */
    private void processSocialShareItem(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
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
        }
    }

    /**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up.
     *
     * @param savedInstanceState the savedInstanceState
     *                           If the activity is being re-initialized after previously being shut down
     *                           then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the base social-share activity is initialised before the layout and
        // listeners are set up.
        super.onCreate(savedInstanceState);
        // The CARD theme picks a different layout. Both layouts must provide every view id looked
        // up below, because the results are used without null checks.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.message_details_card);
        } else {
            setContentView(R.layout.message_details);
        }
        appContext = IncentivioAplication.getIncentivioAplicationInstance();

        // set title
        setTitle(getString(R.string.message_detail_page_header));

        // Looks up the platform's internal "up" view by name. getIdentifier returns 0 when it does
        // not exist, and the view is only restyled when the id is positive and the view is found.
        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        if (upId > 0) {
            ImageView up = (ImageView) findViewById(upId);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }

        // Assigning the elements
        messageTitleTextView = (TextView) findViewById(R.id.message_title);
        messageContentTextView = (TextView) findViewById(R.id.message_detail);
        messageDurationTextView = (TextView) findViewById(R.id.message_duration);

        messageImageView = (ImageView) findViewById(R.id.message_image);
        gifImageView = (GifImageView) findViewById(R.id.message_image_gif);
        videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.message_web_view_video);
        // Fully transparent (alpha zero), so the screen background shows through the video area.
        videoEnabledWebView.setBackgroundColor(0x00000000);

        customViewContainer = (FrameLayout) findViewById(R.id.message_custom_view_container);
        imageContainerFrameLayout = (FrameLayout) findViewById(R.id.message_detail_image_container_frame_layout);
        deleteButton = (ImageButton) findViewById(R.id.message_detail_delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        doneButton = (ImageButton) findViewById(R.id.message_detail_done_button);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        blurLayout = (RelativeLayout) findViewById(R.id.blur_layout);
        // Returning true consumes the touch, so a tap on the overlay does not reach views beneath
        // it. The overlay is hidden and the network buttons are made invisible.
        blurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                blurLayout.setVisibility(View.GONE);
                resetMenuButtons();
                return true;
            }
        });
        shareRow = (LinearLayout) findViewById(R.id.message_detail_share_row);
        shareRow.setVisibility(View.GONE);
        realShareButton = (ImageButton) findViewById(R.id.message_detail_share_button);

        //Take shareRow to top
        shareRow.bringToFront();
        // The manager must exist before registerCallback below and before any result reaches
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // Facebook share dialog
        shareDialog = new ShareDialog(this);
        // A successful share reports FB success to onSocialMediaResponse, which starts the
        // "socialmedia:fb" activity-based request, then toasts. Cancel and error are ignored.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
                Toast.makeText(MessageDetailActivity.this, getString(R.string.toast_publish_to_facebook_success_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        // Shares a link without quote text. The message's share URL is used when non-null and
        // non-empty, otherwise the brand URL. Unlike the other two network buttons, this click
        // leaves the overlay and buttons as they are.
        shareViaFb = (ImageButton) findViewById(R.id.message_detail_shareViaFb);
        shareViaFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentURL;
                if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
                    contentURL = distributedMessageResponse.getShareURL();
                } else {
                    contentURL = getTheBrandURL();
                }
                // When the dialog cannot show link content, the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(contentURL))
                            .build();
                    shareDialog.show(linkContent, ShareDialog.Mode.WEB);
                }

            }
        });
        // Hook up twitter button click
        shareViaTwitter = (ImageButton) findViewById(R.id.message_detail_shareViaTwitter);
        // Posts, then makes the network buttons invisible and hides the overlay. The post reads
        // the current response, so it works before the detail arrives, with the Twitter text
        // falling back to empty.
        shareViaTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToTwitter();
                resetMenuButtons();
                blurLayout.setVisibility(View.GONE);
            }
        });
        shareViaGooglePlus = (ImageButton) findViewById(R.id.message_detail_shareViaGooglePlus);
        shareViaGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToGooglePlus();
                resetMenuButtons();
                blurLayout.setVisibility(View.GONE);
            }
        });
        // Opens the chooser. The choice comes back through customSocialShareAlertDialogListener
        // and from there goes to the permission check.
        realShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySocialShareDialog(customSocialShareAlertDialogListener);
            }
        });

        // Loading indicator. It is hidden by image completion, GIF bytes or the video page
        // finishing, and shown again while GIF bytes are awaited.
        loadingLayout = findViewById(R.id.loading_layout);

        CommonUtils.setTextViewStyle(getApplicationContext(), messageTitleTextView, TextViewUtils.TextViewTypes.TITLE);

        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        CommonUtils.setTextViewStyle(getApplicationContext(), messageContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setTextViewStyle(getApplicationContext(), messageDurationTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
        }
        CommonUtils.centerActionBarTitle(this);

        // Applies from API 19 (above JELLY_BEAN_MR2) and hides the home icon and logo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        // The listener is registered before the connection state is checked. A connection that
        // completes after the bind below therefore still reaches this activity. The listener it
        // replaces is given back in onDestroy.
        previousServiceConnectionsHolderListener = ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener();
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(
                serviceConnectionsHolderListener);

        // If the service is already connected, the listeners are set and the detail requested
        // here. Otherwise bindService is called and the same steps run in onServiceConnected when
        // the holder reports type 8. Either way, one detail request follows a successful
        // connection.
        if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
            distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
            if (distributedMessageService != null) {
                distributedMessageService.setDistributedMessageListener(MessageDetailActivity.this);

                distributedMessageService.setDistributedMessageUpdateStatusListener(MessageDetailActivity.this);

                getDistributedMessageDetail();
            }
        } else {
            appContext.bindService(8);
        }

        // bind to activity based content service.
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(MessageDetailActivity.this);
            }
        } else {
            appContext.bindService(9);
        }

        // Taken from the holder as is. No bind is requested for it here.
        retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();
        // In blur mode the content is hidden and then built up in two delayed steps on the main
        // thread. At 500 ms a blur of the main view becomes the content background; 300 ms later,
        // at about 800 ms, the text block and rows appear. Hiding first keeps them out of the
        // blurred snapshot.
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            final RelativeLayout mainRelativeView = (RelativeLayout) findViewById(R.id.message_detail_main_relative_layout);
            relativeLayout = (RelativeLayout) findViewById(R.id.message_detail_relative_layout);

            final LinearLayout messageBlock = (LinearLayout) findViewById(R.id.message_block);
            messageBlock.setVisibility(View.GONE);
            final LinearLayout messageButtonRowOne = (LinearLayout) findViewById(R.id.message_button_row_one);
            messageButtonRowOne.setVisibility(View.GONE);
            final LinearLayout messageButtonRowTwo = (LinearLayout) findViewById(R.id.message_button_row_two);
            messageButtonRowTwo.setVisibility(View.GONE);
            realShareButton.setVisibility(View.INVISIBLE);
            shareRow.setVisibility(View.INVISIBLE);
            // Kept in a field so onDestroy can remove both pending runnables before they touch
            // views of a destroyed screen.
            final Handler handler = new Handler();
            blurHandler = handler;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Initialize Blur
                    if (blurDrawable == null) {
                        // Built once. The drawable is kept in a field so onDestroy can recycle its
                        // bitmaps.
                        blurDrawable = new BlurDrawable(mainRelativeView, 75);
                    }
                    // This will be executed on the UI thread.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        relativeLayout.setBackgroundDrawable(blurDrawable);
                    } else {
                        relativeLayout.setBackground(blurDrawable);
                    }

                    Runnable runnableHalf = new Runnable() {
                        @Override
                        public void run() {
                            messageBlock.setVisibility(View.VISIBLE);
                            // Row one appears only if the detail has arrived by then with a
                            // non-PRIVATE type. If the response is still pending it stays hidden
                            // here, and onDistributedMessageServiceSuccess sets its visibility
                            // later.
                            if (distributedMessageResponse != null && distributedMessageResponse.getMessageType() != null && !distributedMessageResponse.getMessageType().equalsIgnoreCase("PRIVATE")) {
                                messageButtonRowOne.setVisibility(View.VISIBLE);
                                messageButtonRowTwo.setVisibility(View.VISIBLE);
                            }
                            messageButtonRowTwo.setVisibility(View.VISIBLE);
                            shareRow.setVisibility(View.VISIBLE);
                        }
                    };
                    handler.postDelayed(runnableHalf, 300);
                }
            };
            handler.postDelayed(runnable, 500);

        }
    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the share row does not collapse when they are
     * hidden.
     */
    public void resetMenuButtons() {
        shareViaFb.setVisibility(View.INVISIBLE);
        shareViaTwitter.setVisibility(View.INVISIBLE);
        shareViaGooglePlus.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the share text from the message's share fields, each falling back when null or empty:
     * title to the on-screen title, short description to the on-screen content, sentence left out,
     * URL to the brand URL. Example: title "Sale", short "Half off", sentence "Today", URL U gives
     * "Sale\nHalf off Today \nU".
     */
    private void postToGooglePlus() {
        String contentURL;
        String textToBeShared = "";
        if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) {
            textToBeShared = distributedMessageResponse.getShareTitle() + "\n";
        } else {
            textToBeShared = messageTitleTextView.getText().toString() + "\n";
        }
        if (distributedMessageResponse != null && distributedMessageResponse.getShareShortDesc() != null && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase("")) {
            textToBeShared = textToBeShared + distributedMessageResponse.getShareShortDesc() + " ";
        } else {
            textToBeShared = textToBeShared + messageContentTextView.getText().toString() + " ";
        }
        if (distributedMessageResponse != null && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            textToBeShared = textToBeShared + distributedMessageResponse.getShareSentence() + " ";
        }
        if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
            contentURL = distributedMessageResponse.getShareURL();
            textToBeShared = textToBeShared + "\n" + contentURL;
        } else {
            contentURL = getTheBrandURL();
            textToBeShared = textToBeShared + "\n" + contentURL;
        }
        // Uses the bitmap already in the image view when CommonUtils can give a local URI for it.
        // Otherwise the image is fetched first, behind the progress dialog, and published from the
        // load callback.
        Uri imageUri = CommonUtils.getLocalBitmapUri(messageImageView);
        if (imageUri != null) {
            publishToGooglePlus(textToBeShared, imageUri, contentURL);
        } else {
            final String ShareTitle = textToBeShared;
            showProgressDialog();
            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(imageUrl), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Uri shareImageUri = CommonUtils.getLocalBitmapUri(loadedImage);
                    stopProgressDialog();
                    // In this delayed path the third argument is the brand URL, whereas the direct
                    // path passes the computed contentURL.
                    publishToGooglePlus(ShareTitle, shareImageUri, getTheBrandURL());
                }
            });

        }
    }


    /**
     * Prepares a link share with a quote. The URL falls back to the brand URL. The quote is the
     * share title (or screen title) plus a newline, the short description (or screen content) plus
     * a space, the sentence plus a space when present, and a final newline. Example: "Sale", "Half
     * off", "Today" gives "Sale\nHalf off Today \n".
     */
    private void postToFb() {
        String contentURL = "";
        if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
            contentURL = distributedMessageResponse.getShareURL();
        } else {
            contentURL = getTheBrandURL();
        }
        String textToBeShared;
        if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) {
            textToBeShared = distributedMessageResponse.getShareTitle() + "\n";
        } else {
            textToBeShared = messageTitleTextView.getText().toString() + "\n";
        }
        if (distributedMessageResponse != null && distributedMessageResponse.getShareShortDesc() != null && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase("")) {
            textToBeShared = textToBeShared + distributedMessageResponse.getShareShortDesc() + " ";
        } else {
            textToBeShared = textToBeShared + messageContentTextView.getText().toString() + " ";
        }
        if (distributedMessageResponse != null && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            textToBeShared = textToBeShared + distributedMessageResponse.getShareSentence() + " ";
        }
        textToBeShared = textToBeShared + "\n";
        String description = "";
        if (distributedMessageResponse != null && distributedMessageResponse.getShareShortDesc() != null && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase("")) {
            description = distributedMessageResponse.getShareShortDesc() + " ";
        } else {
            description = messageContentTextView.getText().toString() + " ";
        }
        // The quote is attached only in this path; when the dialog cannot show link content,
        // nothing is shared.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentURL))
                    .setQuote(textToBeShared)
                    .build();
            shareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
    }


    /**
     * Picks the tweet text from four cases on the share title and share sentence, where blank
     * means null or empty. Both present gives "title sentence". Title only gives the title.
     * Sentence only uses the message's own title: "Title sentence". Neither gives the message
     * title. A null response matches no case, leaving "". A newline is then appended, so a null
     * response tweets "\n".
     */
    private void postToTwitter() {
        String textToBeShared = "";
        if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")
                && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            textToBeShared = distributedMessageResponse.getShareTitle() + " " + distributedMessageResponse.getShareSentence();
        } else if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")
                && (distributedMessageResponse.getShareSentence() == null || (distributedMessageResponse.getShareSentence().equalsIgnoreCase("")))) {
            textToBeShared = distributedMessageResponse.getShareTitle();
        } else if (distributedMessageResponse != null && (distributedMessageResponse.getShareTitle() == null || (distributedMessageResponse.getShareTitle().equalsIgnoreCase("")))
                && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            textToBeShared = distributedMessageResponse.getTitle() + " " + distributedMessageResponse.getShareSentence();
        } else if (distributedMessageResponse != null && (distributedMessageResponse.getShareTitle() == null || (distributedMessageResponse.getShareTitle().equalsIgnoreCase("")))
                && (distributedMessageResponse.getShareSentence() == null || (distributedMessageResponse.getShareSentence().equalsIgnoreCase("")))) {
            textToBeShared = distributedMessageResponse.getTitle();
        }

        textToBeShared = textToBeShared + "\n";
        String contentURL;
        if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
            contentURL = distributedMessageResponse.getShareURL();
        } else {
            contentURL = getTheBrandURL();
        }
        // As with Google Plus, a bitmap already on screen is used directly; otherwise the image is
        // fetched first. This delayed path keeps the computed content URL.
        Uri imageUri = CommonUtils.getLocalBitmapUri(messageImageView);
        if (imageUri != null) {
            // publishToTwitter can raise MalformedURLException; it is logged and shown as a long
            // toast, and nothing is posted.
            try {
                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                        appContext.getBrand().getTwitterConsumerSecret(),
                        textToBeShared, imageUri, contentURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            showProgressDialog();
            final String ShareTitle = textToBeShared;
            final String shareContentURL = contentURL;
            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(imageUrl), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Uri shareImageUri = CommonUtils.getLocalBitmapUri(loadedImage);
                    stopProgressDialog();
                    try {
                        publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                                appContext.getBrand().getTwitterConsumerSecret(),
                                ShareTitle, shareImageUri, shareContentURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Exception Occurred: " + e.getMessage());
                        Toast.makeText(MessageDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Returns a fixed default unless the brand and its URL are both non-null. An empty brand URL
     * is returned unchanged.
     */
    private String getTheBrandURL() {
        String contentURL = "http://www.brand.example";
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() != null) {
            contentURL = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl();
        }
        return contentURL;
    }

    /**
     * To show progress dialog.
     * <p/>
     * It will show only if there is no progress dialog available.
     */
    private void showProgressDialog() {
        // Creates and shows a dialog only when none is held, so repeated calls while a request is
        // pending show a single dialog. It is not cancelable, so each request path has to reach
        // stopProgressDialog through its callbacks.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * To stop the progress dialog
     * <p/>
     * It will check if the progress dialog is available or not. If
     * yes, it will hide it.
     */
    private void stopProgressDialog() {

        // Nothing is dismissed once the activity is finishing. The field is cleared only when the
        // dialog was showing; a held dialog that is not showing stays in the field, and a later
        // showProgressDialog will not create a new one. Exceptions from dismiss are logged and
        // swallowed.
        try {
            if (!isFinishing()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred::" + e.getMessage());
        }
    }

    /**
     * To get the activity based data.
     *
     * @param activityBasedEventName the activity based event name for which we need to make request.
     */
    private void getActivityBasedContent(String activityBasedEventName) {
        // The flag and event name are set before the connectivity check so that Retry on the
        // NO_INTERNET dialog replays this exact event. onActivityBasedContentServiceSuccess is the
        // only place the flag is reset.
        isRequestingActivityBasedContent = true;
        requestedActivityBasedEventName = activityBasedEventName;
        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            // Falls back to the application's default location when there is no last known fix, so
            // the request always carries coordinates.
            Location location = LocationUtil.getInstance().getLastKnownLocation();
            if (location == null) {
                location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }
            try {
                // With no service, nothing is sent and no dialog is shown, but the request flag
                // stays set.
                if (activityBasedContentService != null) {
                    ArrayList<String> eventIDs = new ArrayList<String>();
                    // One event id per request, keyed by the event name. For a message id of "42"
                    // and a Facebook share, the map is {"socialmedia:fb": ["MSG:42"]}.
                    eventIDs.add("MSG:" + messageId);
                    HashMap<String, ArrayList<String>> events = new HashMap<String, ArrayList<String>>();
                    events.put(activityBasedEventName, eventIDs);
                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            CommonUtils.getCurrentDateTime(), events);

                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    // Shown only after the call returns without throwing; a thrown exception is
                    // printed and shows no dialog.
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * Callback for the Share Publish page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook Callback.
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so the share dialog's callback
        // registered in onCreate receives them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Interface callback received when a social media share is completed.
     *
     * @param socialMediaType          social media type. eg: SocialMediaType.FB
     * @param socialMediaResponseState response success or failure.
     */
    @Override
    public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState) {
        // Maps a successful share to its event name: FB to "socialmedia:fb", G_PLUS to
        // "socialmedia:goog", TWITTER to "socialmedia:tw". Failures and other states send nothing.
        // The Facebook success callback in onCreate calls this directly.
        Log.v(TAG, "[onSocialMediaResponse] " +
                "Received Social Media response:" + "Type::" + socialMediaType + " ::State::" + socialMediaResponseState);
        switch (socialMediaType) {
            case FB:
                if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:fb");
                }
                break;
            case G_PLUS:
                if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:goog");
                }
                break;
            case TWITTER:
                if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:tw");
                }
                break;
        }
    }

    /**
     * Activity is no longer visible, the user can move to continue the task.
     */
    @Override
    public void onPause() {
        // Stop the location updates
        LocationUtil.getInstance().stopLocationUpdates();
        // Location updates are stopped on every pause; onResume restarts them only when a user
        // session exists.
        super.onPause();
        // Pauses the web view so a playing video stops when the screen is left.
        videoEnabledWebView.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The final call you receive before your
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Both services are unbound on destroy, whether or not this screen was the one that bound
        // them.
        appContext.unbindService(8);

        // unbind activity based content service.
        appContext.unbindService(9);
        // The previous listener is restored only if this screen's listener is still installed; a
        // listener set by another screen since then is left in place.
        if (ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener() == serviceConnectionsHolderListener) {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(previousServiceConnectionsHolderListener);
        }
        // Passing null removes every pending runnable and message, so the 500 ms and 300 ms blur
        // steps cannot run after destroy.
        if (blurHandler != null) {
            blurHandler.removeCallbacksAndMessages(null);
        }
        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }
        if (relativeLayout != null) {
            // The background is the blur drawable set by the delayed step, or null if that step
            // never ran. Detaching the callback before recycling keeps the drawable from
            // referencing the view.
            BlurDrawable blurDrawable = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (blurDrawable != null) {
                blurDrawable.setCallback(null);
                blurDrawable.recycleBitmaps();
            }
        }
        if (messageImageView != null) {
            // The image view holds a BitmapDrawable from the loader or the default resource. Its
            // bitmap is recycled only when isImageLoaded is true, which is set by a successful
            // ImageLoader load, so the placeholder set on failure is not recycled.
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) messageImageView.getDrawable();
            messageImageView.setImageResource(0);
            if (bitmapDrawable != null) {
                bitmapDrawable.setCallback(null);
                if (isImageLoaded) {
                    bitmapDrawable.getBitmap().recycle();
                }
            }
        }
        Log.v(TAG, "Destroying Message Detail Activity.");
        super.onDestroy();
    }

    /**
     * To request the detail of the distributed message whose id is passed through the intent.
     */
    private void getDistributedMessageDetail() {
        // Runs only when the intent carries "distributed_message_id"; push intents are handled in
        // onResume instead. Offline, the NO_INTERNET dialog is shown, and since the update mode is
        // still null its Retry calls this method again. With no service, nothing happens.
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("distributed_message_id")) {
            if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
                if (distributedMessageService != null) {
                    distributedMessageId = extra.getString("distributed_message_id");
                    // The id is stored in distributedMessageId before the request, so the
                    // mark-read, delete and retry steps that follow use the same id.
                    DistributedMessageRequest distributedMessageRequest = new DistributedMessageRequest(distributedMessageId,
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    try {
                        distributedMessageService.getDistributedMessage(distributedMessageRequest);
                        showProgressDialog();
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                        null);
            }
        }
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(),
     * for your activity to start interacting with the user.
     */
    @Override
    protected void onResume() {
        // Every resume first resumes the web view, then checks for a session. Without one, the
        // screen hands off to sign-in according to the brand's login flow and finishes. With one,
        // the intent extras are read again, so a push intent's fetch below is repeated on each
        // resume.
        super.onResume();
        videoEnabledWebView.onResume();
        Log.d(TAG, "OnResume Message Detail Activity.");
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            Log.d(TAG, "[OnResume] No user session.");
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent i = new Intent(this, SignInActivity.class);
                // Set before startActivity; the overridden startActivity then applies its own
                // screen-up transition after this one.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(i);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                // Signal login to be opened from main activity
                Intent broadcastSignIn = new Intent().setAction("open_sign_in");
                // HOME_SCREEN_FIRST brands open sign-in from the main activity, which receives
                // this local broadcast. Other login flows only finish this screen.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastSignIn);
            }
            finish();
        } else {
            // Check for the offer/message id
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // Remembers whether the screen was opened from the check-in result and at which
                // list position. getInt gives 0 when the position extra is missing.
                is_from_check_in_result = extra.getBoolean("from_checkin_result", false);
                msgPosition = extra.getInt("checkin.result.position");
                if (extra.containsKey("is_push_notification_data")) {
                    if (extra.getBoolean("is_push_notification_data")) {
                        // Push data carries the id under "MessageID". It is requested only if the
                        // service is already connected; otherwise this branch sends nothing, and
                        // onServiceConnected fetches only through the "distributed_message_id"
                        // extra.
                        distributedMessageId = extra.getString("MessageID");
                        DistributedMessageRequest distributedMessageRequest = new DistributedMessageRequest(distributedMessageId,
                                IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                        try {
                            if (distributedMessageService != null) {
                                distributedMessageService.getDistributedMessage(distributedMessageRequest);
                                showProgressDialog();
                            }
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The listener is reattached on each resume. It reads distributedMessageId when
            // clicked, so it uses whichever id was assigned most recently.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDelete(distributedMessageId);
                }
            });
            // To start location update service
            LocationUtil.getInstance().startLocationUpdates();
        }
    }


    /**
     * Called by the system when the device configuration changes while your activity is running.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when this activity handles a configuration change itself. For video, new CSS for
        // the current orientation is injected into the page. For a bitmap image, the cached width
        // is cleared so getItemWidth measures the container again, and the image is reloaded 150
        // ms later so the layout has settled first.
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
        if (isVideoWebViewEnabled) {
            injectCSS();
        } else if (isLoadingImage) {
            // new Handler used so as to get screen width correctly.
            deviceWidth = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImage();
                }
            }, 150);
        }
        CommonUtils.centerActionBarTitle(this);
    }

    /**
     * The action bar's home item goes through onBackPressed, so it follows the same precedence as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // up selected.
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Dispatch onBackPressed event if not handled by the child activities.
     */
    @Override
    public void onBackPressed() {
        // Decides in order: with a bottom tab menu, finish. If the chrome client handles back
        // (fullscreen video), go back in the web view's history, or reload when there is none. If
        // opened from the check-in result, finish. Otherwise return to the main screen.
        boolean isGoToHome = true;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            isGoToHome = false;
            finish();
        } else if (webChromeClient != null && webChromeClient.onBackPressed()) {
            isGoToHome = false;
            if (videoEnabledWebView.canGoBack()) {
                videoEnabledWebView.goBack();
            } else {
                videoEnabledWebView.reload();
            }
        } else if (is_from_check_in_result) {
            isGoToHome = false;
            finish();
        }
        if (isGoToHome) {
            backToHome();
        }
    }

    /**
     * To go back to the main screen.
     */
    private void backToHome() {
        // CLEAR_TOP with SINGLE_TOP brings back an existing main activity and closes the screens
        // above it, instead of stacking a new one.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        this.finish();
    }

    /**
     * The mode is set only after the update call returns, so the completion callback can tell a
     * read from a delete. Unlike delete, going offline here does not set the mode, so Retry on
     * that dialog re-fetches the detail.
     */
    private void messageMarkAsRead(String distributedMessageId) {
        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId,
                    "READ");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    messageUpdateRequestMode = "READ";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
        // Signal Messages Fragment to update message
        Intent broadcastUpdateMessageStatus = new Intent().setAction("messages_offers_update");
        broadcastUpdateMessageStatus.putExtra("extra_key_for_message_id", distributedMessageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastUpdateMessageStatus);
    }

    /**
     * Sends the DELETED status for the given id. The result arrives in
     * onDistributedMessageUpdateStatusSuccess or onDistributedMessageUpdateStatusError.
     */
    private void messageDelete(String distributedMessageId) {
        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId,
                    "DELETED");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    messageUpdateRequestMode = "DELETED";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
            // Set offline as well so that Retry on the NO_INTERNET dialog resends the delete
            // instead of re-fetching the detail.
            messageUpdateRequestMode = "DELETED";
        }
    }

    /**
     * To handle the event of distributed message service success response.
     *
     * @param response - Holds the received distributed message response.
     */
    @Override
    public void onDistributedMessageServiceSuccess(final DistributedMessageResponse response) {
        // Applies a fetched message. The title and short description are set first. The long
        // description then chooses video or text plus image. A NEW message is marked read, the
        // share controls follow the message type, and messageId is stored last. A null response
        // toasts and closes the screen.
        stopProgressDialog();
        if (response != null) {
            distributedMessageResponse = response;

            messageTitleTextView.setText(response.getTitle());
            messageContentTextView.setText(response.getShortDescription());

            // Kept for the share paths, which fetch the image from this value when the view has no
            // bitmap to share.
            imageUrl = CommonUtils.generateImageUri(response.getMediumImage());
            isBlurEnabled = IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground();
            Log.d(TAG, "Is blur enabled : " + isBlurEnabled);

            // Video mode needs both an "<iframe" tag and a YouTube or Vimeo domain in the long
            // description. Example: an iframe from another host is shown as plain text with the
            // image path.
            if (response.getLongDescription().contains("<iframe") && (response.getLongDescription().contains("vimeo.com") || response.getLongDescription().contains("youtube.com"))) {
                setUpWebViewForVideo(getWebViewContent(response.getLongDescription()));
            } else {
                messageDurationTextView.setText(response.getLongDescription());
                try {
                    final String imageKey = response.getMediumImage();
                    if (retrieveGIFImageService != null) {
                        Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess] Image Key: " + imageKey);
                        // The service first reports the image type, then, for GIFs, the bytes. A
                        // GIF hides the bitmap view and shows the loading indicator until the
                        // bytes arrive; a non-GIF goes to loadImage.
                        retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                            @Override
                            public void onRetrieveGIFImageSuccess(final String imageID, byte[] byteArray) {
                                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:onRetrieveGIFImageSuccess]ImageID:" + imageID);
                                // Bytes are accepted only for the key requested here, so data
                                // arriving for another image id is ignored.
                                if (imageID.equals(imageKey)) {
                                    Log.v(TAG, "GIF image");
                                    isLoadingGIFImage = true;
                                    gifImageView.setBytes(byteArray);

                                    gifImageView.setVisibility(View.VISIBLE);
                                    if (messageImageView.getVisibility() == View.VISIBLE) {
                                        messageImageView.setVisibility(View.GONE);
                                    }
                                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                    gifImageView.startAnimation();
                                }
                            }

                            @Override
                            public void onImageTypeReceived(boolean isGIFImage) {
                                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:onImageTypeReceived]IS GIF : " + isGIFImage);
                                if (isGIFImage) {
                                    if (messageImageView.getVisibility() == View.VISIBLE) {
                                        messageImageView.setVisibility(View.GONE);
                                    }
                                    if (loadingLayout.getVisibility() == View.GONE) {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    loadImage();
                                }
                            }

                            // Errors are only logged, so the loading indicator keeps whatever
                            // state it had.
                            @Override
                            public void onRetrieveGIFImageError(IncentivioException e) {
                                Log.i(TAG, "onRetrieveGIFImageFile message:" + e.getErrorMessage());

                            }
                        });

                    }
                } catch (IncentivioException e) {
                    Log.e(TAG, "Exception Occured[GIF Image Loader]:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            // Opening a NEW message marks it read. This uses distributedMessageId, which was set
            // when the request was built.
            if (response.getStatus().equalsIgnoreCase("NEW")) {
                messageMarkAsRead(distributedMessageId);
            }

            deleteButton.setEnabled(true);

            // Row one and the share button appear only when the type is non-null and not PRIVATE.
            // A null type or a PRIVATE one hides both.
            if (response.getMessageType() != null && (response.getMessageType() == null || !response.getMessageType().equalsIgnoreCase("PRIVATE"))) {
                LinearLayout messageButtonRowOne = (LinearLayout) findViewById(R.id.message_button_row_one);
                messageButtonRowOne.setVisibility(View.VISIBLE);
                realShareButton.setVisibility(View.VISIBLE);
            } else {
                LinearLayout messageButtonRowOne = (LinearLayout) findViewById(R.id.message_button_row_one);
                messageButtonRowOne.setVisibility(View.GONE);
                realShareButton.setVisibility(View.GONE);

            }
            // Set after the views are updated. getActivityBasedContent builds its "MSG:" event id
            // from it.
            messageId = response.getMessageId();
        } else {
            Toast.makeText(getApplicationContext(), "Message detail loading failed.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Loads the medium image into the image view; it needs distributedMessageResponse to be set.
     * The flag set here lets onConfigurationChanged reload and resize it later.
     */
    private void loadImage() {
        isLoadingImage = true;
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(distributedMessageResponse.getMediumImage()), messageImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:ImageLoader]Image Loaded:" + imageUri);
                // Marks the bitmap as loader-owned so onDestroy recycles it.
                isImageLoaded = true;
                loadingLayout.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);

                // scaling huge image to fit in the screen.
                int imageWidth = loadedImage.getWidth();
                int imageHeight = loadedImage.getHeight();
                // Keeps the aspect ratio at the container's width. Example: an 800x400 image in a
                // 1080 px container gives 0.5 * 1080 = 540 px. A zero result, as from a very wide,
                // short image, falls back to the offer detail image height.
                int imageViewHeight = (int) (((float) imageHeight / (float) imageWidth) * getItemWidth());
                if (imageViewHeight <= 0) {
                    imageViewHeight = CommonUtils.dpToPx(
                            (int) getResources().getDimension(R.dimen.offer_detail_image_height), MessageDetailActivity.this);
                }
                if (messageImageView != null) {
                    try {
                        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                imageViewHeight);
                        // The container and the image view get the same height so the frame does
                        // not crop or pad the image.
                        imageContainerFrameLayout.setLayoutParams(containerLayoutParams);
                        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                imageViewHeight);
                        messageImageView.setLayoutParams(imageViewLayoutParams);
                    } catch (Exception ex) {
                        Log.v(TAG, "Exception Occurred:" + ex.getMessage());
                    }

                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the placeholder is shown at its natural height, and isImageLoaded
                // stays false, so onDestroy leaves it alone.
                super.onLoadingFailed(imageUri, view, failReason);
                loadingLayout.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);
                // set default image.
                messageImageView.setImageResource(R.drawable.img_store_default);
                if (messageImageView != null) {
                    try {
                        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageContainerFrameLayout.setLayoutParams(containerLayoutParams);
                        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        messageImageView.setLayoutParams(imageViewLayoutParams);
                    } catch (Exception ex) {
                        Log.v(TAG, "Exception Occurred:" + ex.getMessage());
                    }

                }

            }
        });
    }

    /**
     * Wraps the long description in a video-container div styled by getCSS. The script works on
     * the first iframe: it marks it transparent, and when its src contains youtube or vimeo after
     * position 0 (search returns -1 when absent), it appends the query parameters shown.
     */
    private String getWebViewContent(String longDescription) {
        // Wraps the embedded video in a styled container and adjusts the iframe source with a script.
        String html = "<html><head><style type=\"text/css\">" + getCSS() + "</style></head><body style=\"background-color:transparent\"><div class=\"video-container\" style=\"background-color:transparent\">" + longDescription + "</div>" +
                "<script>document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');" + "var checkurl = document.getElementsByTagName('iframe')[0].src;" + "var isyoutube = checkurl.search(\"youtube\");" + "var isvimeo = checkurl.search(\"vimeo\");" +
                "if (isyoutube > 0 || isvimeo > 0) {" + "var value = document.getElementsByTagName('iframe')[0].src;" + "var info = \"?showinfo = 0\";" + "var embedUrl = value + info;" +
                "document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";" + "var final = document.getElementsByTagName('iframe')[0].src;" +
                "}" + "</script>" +
                "</body></html>";
        return html;
    }

    /**
     * Sizes the container from the display. Portrait (width less than height) uses 200px for both
     * the top padding and the iframe height; landscape, including square screens, uses 280px top
     * padding and a 100% iframe height. The container has height 0 and reserves space with
     * padding-top, and the iframe is absolutely positioned over it.
     */
    private String getCSS() {
        String padding;
        String paddingTop;
        String css;
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width < height) {
            paddingTop = padding = "200px";
        } else {
            padding = "100%";
            paddingTop = "280px";
        }
        css = "body {margin: 0px;}" + ".video-container {" + "position: relative;" + "padding-bottom: 0;" + "padding-top: " + paddingTop + ";" + "height: 0;" + "overflow: hidden;" + "}" + ".video-container iframe," + ".video-container object," + ".video-container embed {" + "position: absolute;" + "top: 0;" + "left: 0;" + "width: 100%;" + "height: " + padding + ";" + "}";
        return css;
    }

    /**
     * Appends a new style element to the loaded page's head. The CSS contains no single quotes, so
     * it fits inside the single-quoted script string. Repeated calls add more style elements, and
     * the last one wins the cascade.
     */
    private void injectCSS() {
        videoEnabledWebView.loadUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" + getCSS() + "';" +
                "parent.appendChild(style)" +
                "})()");
    }

    /**
     * Field to store the device width.
     */
    private int deviceWidth = 0;

    /**
     * Caches the container's measured width. A width of 0 means it has not been laid out yet, and
     * the offer detail image height is used instead. onConfigurationChanged resets the cache so
     * the next load measures again.
     */
    private float getItemWidth() {
        if (deviceWidth <= 0) {
            // Obtain the FrameLayout. Get its width.
            deviceWidth = imageContainerFrameLayout.getWidth();

            if (deviceWidth == 0) {
                deviceWidth = CommonUtils.dpToPx(
                        (int) getResources().getDimension(R.dimen.offer_detail_image_height), MessageDetailActivity.this);
            }

        }
        return (float) deviceWidth;
    }

    /**
     * Switches the image area to the web view. Both image views are hidden, a chrome client
     * handles fullscreen using the image and custom containers, and JavaScript is enabled because
     * the wrapper page's script and the embedded players need it. The flag routes configuration
     * changes to injectCSS.
     */
    private void setUpWebViewForVideo(String webView) {
        isVideoWebViewEnabled = true;
        gifImageView.setVisibility(View.GONE);
        messageImageView.setVisibility(View.GONE);
        videoEnabledWebView.setBackgroundColor(0x00000000);
        videoEnabledWebView.setVisibility(View.VISIBLE);
        webChromeClient = new VideoEnabledWebChromeClient(imageContainerFrameLayout, customViewContainer);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Hide the status bar when the video is in fullscreen.
                if (fullscreen) {
                    // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, so the
                    // status bar hides and the screen stays on during playback; leaving clears
                    // both bits and leaves the other window flags unchanged.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // System UI visibility flags exist from API 14; low profile dims the
                    // navigation controls.
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        videoEnabledWebView.setWebChromeClient(webChromeClient);
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);
        // The base URL gives the page the video site's origin, so the embedded player loads as if
        // on that site. Vimeo is chosen when the HTML mentions its domain; otherwise YouTube is
        // used.
        String url = "http://youtube.com/";
        if (webView.contains("vimeo.com")) {
            url = "http://vimeo.com/";
        }
        videoEnabledWebView.loadDataWithBaseURL(url, webView, "text/html", "UTF-8", null);
    }

    /**
     * To handle the event of distributed message service error response.
     *
     * @param error - Holds the error response received.
     */
    @Override
    public void onDistributedMessageServiceError(IncentivioException error) {
        // Token errors ("invalid_token" or "unauthorized") send the user to sign-in and close the
        // screen. Other errors show the retryable generic dialog, whose Retry follows the current
        // update mode.
        stopProgressDialog();
        Log.v(TAG, "Exception Occurred:: " + error.getErrorMessage());
        if (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }

    }

    /**
     * Signal main activity to show sign in screen
     */
    private void goToSignInActivity() {
        // The main activity opens sign-in when it receives this local broadcast; this screen
        // closes at once.
        Intent broadcastSignIn = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastSignIn);
        this.finish();
    }

    /**
     * To handle the event of distributed message update status service success response.
     *
     * @param response - Holds the received message status update response.
     */
    @Override
    public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse response) {
        stopProgressDialog();
        // The update mode records which status request was last sent. A delete counts as done only
        // with a non-null response whose status code is 200; any other response leaves the
        // activity open and shows the retryable generic error.
        if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            if (response != null && 200 == response.getStatusCode()) {
                Toast.makeText(getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                // When the screen came from the check-in result, the message is also removed from
                // the shared list at the given position, but only if that index exists. Example: a
                // list of size 3 with position 2 removes the last entry; position 3 removes
                // nothing.
                if (is_from_check_in_result) {
                    if (appContext.getMessageList().size() > msgPosition) {
                        List<DistributedMessageResponse> messages = appContext.getMessageList();
                        messages.remove(msgPosition);
                        appContext.setMessageList(messages);
                    }
                }
                broadcastToRefreshMessageFragment();
                finish();
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
            Log.v(TAG, "Message status changed to read.");
            broadcastToRefreshMessageFragment();
        }
    }

    /**
     * Index of this message in the application's message list, read from "checkin.result.position"
     * on resume. It is used only when a delete succeeds after coming from the check-in result.
     */
    private int msgPosition;

    /**
     * To handle the event of distributed message update status service error response.
     *
     * @param error - Holds the error response received.
     */
    @Override
    public void onDistributedMessageUpdateStatusError(IncentivioException error) {
        // Shows the retryable generic dialog. Retry resends the delete when the mode is DELETED,
        // and otherwise re-fetches the detail.
        stopProgressDialog();
        Log.v(TAG, "Message Update to " + messageUpdateRequestMode + "failed. " + "\nException Occurred:: " + error.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(),
                customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                null);
    }

    /**
     * Callback received when the activity based content is loaded.
     *
     * @param response holds the success response from SDK.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response) {
        // Clearing the flag stops later Retry clicks from replaying this request.
        stopProgressDialog();
        // reset request flag.
        isRequestingActivityBasedContent = false;

        // Both lists replace the application's stored lists, even when empty.
        appContext.setMessageList(response.getMessageList().getMessages());
        appContext.setOfferList(response.getOfferList().getOffers());

        // The result screen opens only when the response has at least one message or offer. The
        // socialMediaName extra is the fixed string shown, whatever network triggered the request.
        if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {
            Intent intent = new Intent(this, CheckInResultActivity.class);
            intent.putExtra("cameFrom", "message");
            intent.putExtra("postId", distributedMessageId);
            intent.putExtra("socialMediaName", "Facebook");
            startActivity(intent);
        }

        broadcastToRefreshMessageFragment();
    }

    /**
     * Callback received when loading the activity based content fails.
     *
     * @param error holds the error response if any issue in SDK.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException error) {
        // The request flag is not reset here, so Retry on the generic dialog replays the same
        // activity-based event. Token errors go to sign-in instead.
        stopProgressDialog();
        Log.d(TAG, "Check in result loading failed");
        if (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }

    }

    /**
     * Method to broadcast to refresh the messages fragment.
     */
    private void broadcastToRefreshMessageFragment() {
        // Local broadcast that the messages list listens for to reload after a read, delete or
        // reward fetch.
        Intent broadcastIntent = new Intent()
                .setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Every start from this screen, including the main-screen and check-in result launches, gets
     * the screen-up transition right after it.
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
     * Every close, whether from Done, back, sign-in or a successful delete, gets the back
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Hides the loading indicator once the page has loaded. Links clicked inside the page load in
     * the same web view instead of opening another app.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
