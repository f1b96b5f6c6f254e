/*
 * Base activity that lets subclasses share a title, image and link to Facebook, Google Plus or
 * Twitter, and hear back through the abstract onSocialMediaResponse. Each public publish method
 * stores the content in shared fields, sets one of three sharing flags, checks connectivity, then
 * logs in before composing or posting. When offline, a no-internet dialog is shown, and its Retry
 * button re-runs the login for whichever flag is set. Sign-in and share screens report through
 * onActivityResult, routed by request code, while Graph requests and Twitter composer broadcasts
 * report through their own callbacks.
 */
package com.ce.android.base.app.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomFacebookComposerDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.CustomTwitterComposerDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public abstract class AbstractSocialShareBaseActivity extends FragmentActivity {
    private static final String TAG = AbstractSocialShareBaseActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them
     * before it checks the Twitter auth client's code and before it falls back to the Facebook
     * CallbackManager, so they must stay distinct from the codes those two use.
     */
    private static final int RC_SIGN_IN_G_PLUS = 9001;
    private static final int RC_SHARE_G_PLUS = 9009;
    private static final int ERROR_DIALOG_REQUEST_CODE = 9011;
    private static final int RC_SHARE_TWEET = 9099;

    private IncentivioAplication appContext;

    //Facebook
    CallbackManager callbackManager = null;

    //Google Plus
    private GoogleApiClient googleApiClient = null;

    //Twitter
    private TwitterConfig config;
    /**
     * Built once from the key and secret given to the first Twitter share and reused as is by
     * later logins in this activity instance.
     */
    private TwitterAuthConfig twitterAuthConfig = null;
    /**
     * Also created lazily. onActivityResult forwards results carrying its request code back to it,
     * which is what completes the authorize callback in loginToTwitter.
     */
    private TwitterAuthClient twitterAuthClient = null;

    //Login Flag
    private boolean isSharingViaFB = false;
    /**
     * Each login method sets its own flag and clears the other two. The no-internet dialog's Retry
     * reads them in Facebook, Google, Twitter order to repeat that login. postToFacebook clears
     * the Facebook flag once it posts.
     */
    private boolean isSharingViaGPlus = false;
    private boolean isSharingViaTwitter = false;

    /**
     * Non-null only while a dialog created by showProgressDialog exists. stopProgressDialog resets
     * it so the next call builds a fresh dialog.
     */
    private ProgressDialog progressDialog = null;

    //Shared content
    private String socialShareTitleText;
    /**
     * These are overwritten by every publish call and read later by asynchronous login callbacks,
     * Graph callbacks and composer builders, so a second publish before the first finishes changes
     * what the first one uses.
     */
    private String socialShareDescriptionText;
    private Uri socialShareImageUri;
    private String socialShareContentURL;

    //Twitter
    private String twitterConsumerKey;
    private String twitterConsumerSecret;
    /**
     * Parsed from the content URL in publishToTwitter, before any login starts. Only the custom
     * Twitter composer dialog reads it.
     */
    private URL twitterContentURL;

    //...................Social Media Type Enum...........................//
    public enum SocialMediaType {
        /**
         * Tells onSocialMediaResponse which network a result came from.
         */
        FB,
        G_PLUS,
        TWITTER;
    }

    //.................SOCIAL MEDIA RESPONSE STATS..........................//
    public enum SocialMediaResponseState {
        SUCCESS,
        CANCEL,
        FAIL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplication(), getString(R.string.app_id));

        Log.v(TAG, "[AbstractSocialShareBaseActivity]onCreate.");

        // Application singleton captured once, when the activity is created.
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
    }

    /** ------------------------------------------------------------------------------------------------------------------------------------------------
     * Google Plus
     * ------------------------------------------------------------------------------------------------------------------------------------------------ **/
    //................ON ACTIVITY RESULT METHOD........................//
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing order matters. The two Google codes are checked first, then the Twitter auth
        // client's own code (only once that client exists), then the tweet code. Anything else
        // goes to the Facebook CallbackManager, which is how the login started by
        // logInWithPublishPermissions reaches the callback registered in publishToShareDialog.
        if (requestCode == RC_SIGN_IN_G_PLUS) {
            Log.v(TAG, "[onActivityResult] Google Sign-In result received.");
            // handleSignInResult moves on to the share screen only when this result reports
            // success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if(requestCode == RC_SHARE_G_PLUS) {
            Log.v(TAG, "[onActivityResult] Google Share result received." + data);
            // Only RESULT_OK counts as a shared post. Cancel and any other code just show a toast
            // and never reach onSocialMediaResponse.
            if (resultCode == RESULT_OK) {
                // if the share succeeded
                onSocialMediaResponse(SocialMediaType.G_PLUS, SocialMediaResponseState.SUCCESS);
            } else if (resultCode == RESULT_CANCELED) {
                // if the result is canceled.
                Toast.makeText(this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
            } else {
                // if got result other than this situation
                Toast.makeText(this, getString(R.string.toast_publish_to_google_failed_message), Toast.LENGTH_LONG).show();
            }
        }else if (twitterAuthClient != null && requestCode == twitterAuthClient.getRequestCode()) {
            // Passing the result back lets the Callback given to authorize in loginToTwitter fire
            // with success or failure.
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == RC_SHARE_TWEET) {
            Log.v(TAG, "[onActivityResult] Tweet Post result received." + data);
            // Same rule as the Google share: only RESULT_OK reports SUCCESS, and everything else
            // becomes a toast.
            if (resultCode == RESULT_OK) {
                // if the tweet was posted
                onSocialMediaResponse(SocialMediaType.TWITTER, SocialMediaResponseState.SUCCESS);
            } else if (resultCode == RESULT_CANCELED) {
                // if the result is canceled.
                Toast.makeText(this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
            } else {
                // if got result other than this situation
                Toast.makeText(this, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
            }
        }else {
            // callbackManager stays null until publishToShareDialog runs, so unmatched results
            // arriving before any Facebook share are dropped.
            if (callbackManager != null) {
                //Facebook Callback
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //--------------Public method to publish to Google Plus----------------------//
    public void publishToGooglePlus(String titleText, Uri imageUri, String contentURL) {
        // The content is read by publishToGooglePlus() only after sign-in returns through
        // onActivityResult and handleSignInResult.
        this.socialShareTitleText = titleText;
        this.socialShareImageUri = imageUri;
        this.socialShareContentURL = contentURL;
        loginToGooglePlus();
    }

    //--------------Method to login to Google Plus----------------------//
    private void loginToGooglePlus() {
        // Flags are set before the connectivity check, so the no-internet dialog's Retry can call
        // this method again.
        isSharingViaGPlus = true;
        isSharingViaFB = false;
        isSharingViaTwitter = false;
        if(CommonUtils.isConnectionAvailable(this)) {
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The client is reused across shares. enableAutoManage ties its connection to this
            // activity's lifecycle and reports failures to onConnectionFailedListener.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this , onConnectionFailedListener)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                        .build();
            }

            // The sign-in screen reports back under RC_SIGN_IN_G_PLUS.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN_G_PLUS);
        } else {
            // Offline: shows the no-internet dialog wired to customAlertDialogListener, whose
            // Retry repeats this login while the Google flag is set.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    //-----------Method to publish to Google Plus---------------------//
    private void publishToGooglePlus() {
        // Shares the stored title as text, the image as an attached stream, and the content URL.
        // The share screen's outcome returns under RC_SHARE_G_PLUS.
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(socialShareTitleText)
                .setStream(socialShareImageUri)
                .setContentUrl(Uri.parse(socialShareContentURL))
                .getIntent();
        startActivityForResult(shareIntent, RC_SHARE_G_PLUS);
    }

    //----------------CALLBACK METHOD FOR SIGN IN ---------------------------//
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult::IsSuccess::" + result.isSuccess());
        // A failed result, or a success without an account, ends the flow with only a log line.
        // Nothing is reported to the subclass or the user.
        if(result.isSuccess()) {
            //Signed-In User
            GoogleSignInAccount acct = result.getSignInAccount();
            if(acct != null) {
                Log.v(TAG, "Display Name:" + acct.getDisplayName());
                publishToGooglePlus();
            }
        } else {
            Log.v(TAG, "Google User Logged Out");
        }
    }

    /**
     * When the failure has no resolution, Play services' standard error dialog is shown for its
     * error code. Otherwise only the log records it.
     */
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "[GoogleApiClient]onConnectionFailed:" + connectionResult);
            if (!connectionResult.hasResolution()) {
                GooglePlayServicesUtil.getErrorDialog(
                        connectionResult.getErrorCode(), AbstractSocialShareBaseActivity.this, ERROR_DIALOG_REQUEST_CODE).show();
            }
        }
    };

    /** ------------------------------------------------------------------------------------------------------------------------------------------------
     * Twitter
     * ------------------------------------------------------------------------------------------------------------------------------------------------ **/
    public void publishToTwitter(String twitterConsumerKey, String twitterConsumerSecret, String titleText, Uri imageUri, String contentURL) throws MalformedURLException {
        // The URL is parsed before login, so an invalid contentURL throws MalformedURLException to
        // the caller after the key, secret and content are stored but before any login is
        // attempted.
        this.twitterConsumerKey = twitterConsumerKey;
        this.twitterConsumerSecret = twitterConsumerSecret;
        socialShareTitleText = titleText;
        socialShareImageUri = imageUri;
        socialShareContentURL = contentURL;
        twitterContentURL = new URL(socialShareContentURL);

        loginToTwitter();
    }

    /**
     * Registers one receiver for the composer's success, failure and cancel broadcasts, then opens
     * the composer with the active session, the image, and the text. The text is the title, a line
     * break, then the content URL; for title Hi and URL u it is Hi, newline, u. The outcome
     * arrives through twitterShareBroadcastReceiver, not onActivityResult.
     */
    public void postToTwitterViaApp() {
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS"));
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE"));
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));
        // Assigns the field, not the local in loginToTwitter. The session is fetched again here
        // because an authorize call may have just created it.
        session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        Intent composerIntent = new ComposerActivity.Builder(this)
                .session(session)
                .text(socialShareTitleText + "\n" + socialShareContentURL)
                .image(socialShareImageUri)
                .createIntent();
        startActivity(composerIntent);
    }

    /**
     * Session last handed to the composer, set each time postToTwitterViaApp runs.
     */
    private TwitterSession session = null;

    /**
     * Builds the config and calls Twitter.initialize only while config is null, that is once per
     * activity instance. That happens before the session lookup, which goes through TwitterCore.
     */
    private void loginToTwitter() {
        isSharingViaTwitter = true;
        isSharingViaFB = false;
        isSharingViaGPlus = false;
        if(CommonUtils.isConnectionAvailable(this)) {
            if(twitterAuthConfig == null) {
                twitterAuthConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
            }

            if (config == null) {
                config = new TwitterConfig.Builder(this)
                        .logger(new DefaultLogger(Log.DEBUG))//enable logging
                        .twitterAuthConfig(twitterAuthConfig)//pass the created app Consumer KEY and Secret also called API Key and Secret
                        .debug(true)//enable debug mode
                        .build();

                //finally initialize twitter with created configs
                Twitter.initialize(config);
            }

            //Check if Twitter session is active.
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // A stored, unexpired session skips authorization. Otherwise authorize opens the login
            // flow, and its result comes back through onActivityResult to the callback below.
            if (session != null && session.getAuthToken().isExpired() == false) {
                Log.v(TAG, "Twitter Has an active login session for:" + session.getUserName());
                publishToTwitter();
            } else {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }
                twitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        Log.v(TAG, "Twitter Login Success:" + result);
                        publishToTwitter();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.v(TAG, "Twitter Login Failure:" + exception);
                        // A failed login only shows a toast; the subclass is not told.
                        Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    /**
     * Any exception thrown while registering the receiver or building and starting the composer
     * intent becomes a failure toast instead of propagating.
     */
    private void publishToTwitter() {
        try {
            if(isTwitterApplicationInstalled()) {
                postToTwitterViaApp();
            } else {
                postToTwitterViaApp();
            }
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            Toast.makeText(this, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the dialog four strings: the full post (title, two spaces, URL), the title alone, the
     * URL alone, and the image URI. The tag lookup stops a second copy from showing while one is
     * already attached.
     */
    private void openCustomTwitterComposerDialog() {
        Bundle bundleDialogArguments = new Bundle();
        bundleDialogArguments.putString("custom_twitter_composer_arg_str_to_post", socialShareTitleText + "  " + twitterContentURL);
        bundleDialogArguments.putString("custom_twitter_composer_arg_str_to_post_without_url", socialShareTitleText);
        bundleDialogArguments.putString("custom_twitter_composer_arg_str_to_post_url", twitterContentURL.toString());
        bundleDialogArguments.putString("custom_twitter_composer_arg_img_uri", socialShareImageUri.toString());
        CustomTwitterComposerDialog customTwitterComposerDialog = new CustomTwitterComposerDialog();
        customTwitterComposerDialog.setCustomTwitterComposerDialogListener(customTwitterComposerDialogListener);
        customTwitterComposerDialog.setArguments(bundleDialogArguments);
        customTwitterComposerDialog.setCancelable(false);
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("custom_twitter_composer_dialog_tag") == null) {
            customTwitterComposerDialog.show(getFragmentManager(), "custom_twitter_composer_dialog_tag");
        }

    }

    private CustomTwitterComposerDialog.CustomTwitterComposerDialogListener customTwitterComposerDialogListener = new CustomTwitterComposerDialog.CustomTwitterComposerDialogListener() {

        @Override
        public void onPostButtonClicked(String stringToPost) {
            Log.v(TAG, "Custom Twitter Dialog Clicked to post::" + stringToPost);
        }
        @Override
        public void onCancelButtonClicked() {
            // Cancel shows the same toast as the other cancelled shares.
            Log.v(TAG, "Custom Twitter Dialog Canceled.");
            Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Asks the content resolver for the media DATA column of the first row. If the query returns
     * no cursor, lacks that column, has no rows, or throws for any other reason, it falls back to
     * the URI's own path component. The cursor is closed in every case.
     */
    public String getAbsolutePathFromURI(Uri contentUri) {
        String res;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Only an upload success reaches the subclass; failure and cancel only show toasts. Because
     * the receiver unregisters itself at the end, it handles just the first of these broadcasts
     * after postToTwitterViaApp.
     */
    private BroadcastReceiver twitterShareBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                onSocialMediaResponse(SocialMediaType.TWITTER, SocialMediaResponseState.SUCCESS);
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_success_message), Toast.LENGTH_LONG).show();
            } else if("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                //handle it
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
            } else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                //handle it
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_canceled_message), Toast.LENGTH_LONG).show();
            }
            unregisterReceiver(twitterShareBroadcastReceiver);
        }
    };

    /** ------------------------------------------------------------------------------------------------------------------------------------------------
     * Facebook
     * ------------------------------------------------------------------------------------------------------------------------------------------------ **/
    public void publishToFacebook(String titleText, String descriptionText, Uri imageUri, String contentURL) {
        // Unlike the other networks, Facebook also stores the description, which is used as a
        // fallback preview and in the composer text.
        this.socialShareTitleText = titleText;
        this.socialShareDescriptionText = descriptionText;
        this.socialShareImageUri = imageUri;
        this.socialShareContentURL = contentURL;
        loginFb();
    }

    //--------------Method to login to Facebook----------------------//
    private void loginFb() {
        // As in the other login methods, the flags are set first so Retry can come back here.
        isSharingViaFB = true;
        isSharingViaGPlus = false;
        isSharingViaTwitter = false;
        if(CommonUtils.isConnectionAvailable(this)) {
            publishToShareDialog();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    //-----------Method to publish to Facebook---------------------//
    private void publishToShareDialog() {
        // A new CallbackManager on every share replaces the one onActivityResult forwards to. That
        // way only the callback registered for this share receives the login result.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // An existing token skips login. Otherwise the publish_actions request starts a login
        // whose result flows through onActivityResult and the CallbackManager into the callback
        // below.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            getFacebookContentDetails();
        } else {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(TAG, "facebook login success");
                            // Only a non-null login result continues to fetching link details; a
                            // null one is treated as an error.
                            if (loginResult != null) {
                                getFacebookContentDetails();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onCancel() {
                            Log.w(TAG, "facebook login canceled");
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_publish_canceled_message), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onError(FacebookException error) {
                            Log.e(TAG, "facebook login error");
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                        }
                    });
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Posts to the Graph root with the content URL as id and scrape set to false, then reads back
     * the image, title and description held for that link. The request runs asynchronously, and
     * its callback opens the composer dialog.
     */
    private void getFacebookContentDetails() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        postParams.putString("id", socialShareContentURL);
        postParams.putString("scrape", "false");
        GraphRequest request = new GraphRequest(accessToken,
                "",
                postParams,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        String url = null;
                        String title = null;
                        String des = null;
                        try {
                            JSONObject obj = response.getJSONObject();
                            // The image url is taken only from the first element of a non-empty
                            // image array.
                            if(obj!=null && obj.has("image") && obj.getJSONArray("image") != null && obj.getJSONArray("image").length()>0){
                                url = obj.getJSONArray("image").getJSONObject(0).getString("url");
                            }
                            if(obj!=null && obj.has("title")){
                                title = obj.getString("title");
                            }
                            if(obj!=null && obj.has("description")){
                                des = obj.getString("description");
                            }

                            // Each missing field falls back to the stored share content. For
                            // example, a response with a title but no image or description yields
                            // the stored image URI string, the returned title and the stored
                            // description.
                            if(url == null) {
                                url = AbstractSocialShareBaseActivity.this.socialShareImageUri.toString();
                            }
                            if(title==null){
                                title = socialShareTitleText;
                            }
                            if(des==null){
                                des = socialShareDescriptionText;
                            }
                            openCustomFacebookComposerDialog(url,title,des);
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        GraphRequestAsyncTask asynTaskGraphRequest = new GraphRequestAsyncTask(request);
        asynTaskGraphRequest.execute();
    }

    /**
     * The post text is built from the stored title and description joined by two spaces, not from
     * the parameters. The parameters go to the dialog separately, as the preview image, title and
     * description.
     */
    private void openCustomFacebookComposerDialog(String imageUrl, String shareTitleText, String shareDesText) {
        Bundle bundleDialogArguments = new Bundle();
        bundleDialogArguments.putString("custom_facebook_composer_arg_str_to_post", socialShareTitleText + "  " + socialShareDescriptionText);
        bundleDialogArguments.putString("custom_facebook_composer_arg_img_uri", imageUrl);
        bundleDialogArguments.putString("custom_facebook_composer_arg_share_title", shareTitleText);
        bundleDialogArguments.putString("custom_facebook_composer_arg_share_des", shareDesText);
        CustomFacebookComposerDialog customFacebookComposerDialog = new CustomFacebookComposerDialog();
        customFacebookComposerDialog.setCustomFacebookComposerDialogListener(customFacebookComposerDialogListener);
        customFacebookComposerDialog.setArguments(bundleDialogArguments);
        customFacebookComposerDialog.setCancelable(false);
        // The tag check stops a second composer from being shown while one is already attached.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("custom_facebook_composer_dialog_tag") == null) {
            customFacebookComposerDialog.show(getFragmentManager(), "custom_facebook_composer_dialog_tag");
        }
    }

    private CustomFacebookComposerDialog.CustomFacebookComposerDialogListener customFacebookComposerDialogListener = new CustomFacebookComposerDialog.CustomFacebookComposerDialogListener() {

        @Override
        public void onFacebookShareDone(String stringToPublish) {
            Log.v(TAG, "Custom facebook Dialog Clicked to post::" + stringToPublish);
            // What gets posted is the text the dialog hands back, not the stored title and
            // description.
            postToFacebook(stringToPublish);
        }

        @Override
        public void onFacebookShareCancel() {
            Log.v(TAG, "Custom facebook Dialog Canceled.");
            Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Clears the Facebook flag, then posts the message plus the stored link to the user's feed
     * asynchronously. Only an error-free response reports SUCCESS to the subclass; any error shows
     * a toast.
     */
    private void postToFacebook(String message) {
        isSharingViaFB = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        postParams.putString("message", message);
        postParams.putString("link", socialShareContentURL);
        GraphRequest request = new GraphRequest(accessToken,
                "me/feed",
                postParams,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        GraphRequestAsyncTask asynTaskGraphRequest = new GraphRequestAsyncTask(request);
        asynTaskGraphRequest.execute();
    }

    /**
     * Ignores CUSTOM_ERROR dialogs. For other dialogs it first removes the dialog. Retry then
     * reruns the login for whichever flag is set, and does nothing when none is. Dismiss signs the
     * user out through CommonUtils.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent eventButton, CustomAlertDialog.CustomAlertDialogType dialogType) {
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                switch (eventButton) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if(AbstractSocialShareBaseActivity.this.isSharingViaFB) {
                            loginFb();
                        } else if(AbstractSocialShareBaseActivity.this.isSharingViaGPlus) {
                            loginToGooglePlus();
                        } else if(AbstractSocialShareBaseActivity.this.isSharingViaTwitter) {
                            loginToTwitter();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(AbstractSocialShareBaseActivity.this);
                        break;
                }
            }
        }
    };

    /**
     * Looks the package up with no extra flags. A missing package throws NameNotFoundException,
     * which is caught and leaves the result false.
     */
    private boolean isTwitterApplicationInstalled() {
        boolean isInstalledOnDevice = false;
        PackageManager packageManager;
        packageManager = this.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo("com.twitter.android", 0);
            if(pkgInfo.packageName.equals("com.twitter.android")) {
                isInstalledOnDevice = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalledOnDevice;
    }

    /**
     * Creates and shows at most one dialog. A call while one already exists does nothing.
     */
    private void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(AbstractSocialShareBaseActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The field is cleared only if the dialog was still showing. If it was already closed, the
     * field stays set and showProgressDialog will not create a new one.
     */
    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Moves the three icons from wherever they are to points around realShareButton. Facebook goes
     * straight above by 110 dp, Twitter up and to the right by 75 dp on each axis, and Google Plus
     * straight right by 110 dp. Offsets are dp times display density, so at density 2.0 the
     * Facebook icon ends 220 px above the button.
     */
    public void startShareMenuAnimations(ImageButton shareViaFb, ImageButton shareViaTwitter, ImageButton shareViaGooglePlus, ImageButton realShareButton) {
        //Animation to expand FB Icon
        float density = getResources().getDisplayMetrics().density;
        ObjectAnimator expandFbX = ObjectAnimator.ofFloat(shareViaFb, "x", realShareButton.getX());
        ObjectAnimator expandFbY = ObjectAnimator.ofFloat(shareViaFb, "y", realShareButton.getY() - (110 * density));

        //Animation to expand Twitter Icon
        ObjectAnimator expandTwitterX = ObjectAnimator.ofFloat(shareViaTwitter, "x", realShareButton.getX() + (75 * density));
        ObjectAnimator expandTwitterY = ObjectAnimator.ofFloat(shareViaTwitter, "y", realShareButton.getY() - (75 * density));
        // Only the x motions are delayed, Twitter by 100 ms and Google Plus by 200 ms. The icons
        // therefore fan out in turn even though the set plays them together.
        expandTwitterX.setStartDelay(100);

        //Animation to expand Google Plus Icon
        ObjectAnimator expandGooglePlusX = ObjectAnimator.ofFloat(shareViaGooglePlus, "x", realShareButton.getX() + (110 * density));
        ObjectAnimator expandGooglePlusY = ObjectAnimator.ofFloat(shareViaGooglePlus, "y", realShareButton.getY());
        expandGooglePlusX.setStartDelay(200);


        AnimatorSet animExpandXY = new AnimatorSet();
        animExpandXY.playTogether(expandFbX, expandFbY, expandTwitterX, expandTwitterY, expandGooglePlusX, expandGooglePlusY);
        animExpandXY.start();
    }

    /**
     * Shows a new dialog only when the static isShowing check is false and either no fragment
     * holds the tag or the one that does is not visible. Otherwise the new instance is dropped.
     */
    public void displaySocialShareDialog(CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener) {
        FragmentManager fragmentManager = getFragmentManager();
        CustomSocialShareAlertDialog customSocialShareAlertDialog = new CustomSocialShareAlertDialog();
        customSocialShareAlertDialog.setCustomSocialShareAlertDialogListener(customSocialShareAlertDialogListener);
        customSocialShareAlertDialog.setCancelable(false);
        if (fragmentManager != null && fragmentManager.findFragmentByTag("custom_social_share_alert_dialog_tag") == null && !CustomSocialShareAlertDialog.isShowing()) {
            customSocialShareAlertDialog.show(fragmentManager, "custom_social_share_alert_dialog_tag");
        } else if (fragmentManager != null && fragmentManager.findFragmentByTag("custom_social_share_alert_dialog_tag") != null && !fragmentManager.findFragmentByTag("custom_social_share_alert_dialog_tag").isVisible() && !CustomSocialShareAlertDialog.isShowing()) {
            customSocialShareAlertDialog.show(fragmentManager, "custom_social_share_alert_dialog_tag");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Also covers a composer that never sent a broadcast before the activity ended. It
            // runs before super.onDestroy so the receiver does not outlive the activity.
            unregisterReceiver(twitterShareBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
        super.onDestroy();
    }

    /**
     * This class calls it only with SUCCESS: once per Google share returning RESULT_OK, tweet
     * upload success broadcast, or error-free Facebook feed post. Cancels and failures are shown
     * to the user as toasts and never reach it.
     */
    public abstract void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState);
}
