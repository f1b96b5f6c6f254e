/*
 * Loads one distributed offer and lets the user use, delete or share it. onCreate reads the ids
 * from the extras, builds the views and takes over the ServiceConnectionsHolder listener. It then
 * either initializes the offer and redeem services or binds them, so the detail request runs once
 * the offer service is ready. The load callback fills the views, reveals Use for a live offer and
 * sends READ for a NEW one. Use asks for confirmation, redeems, then opens UseOfferActivity with
 * the code from the loaded offer. offerRequestMode tells the status callback a delete from a read
 * and tells Retry which request to repeat.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Offer detail screen, opened from the inbox and from the check-in result.
 * <p/>
 * It shows the distributed offer, marks a NEW offer READ, redeems it ("use") and then shows its
 * code in UseOfferActivity, deletes it, and shares it when the brand allows it.
 */
public class OfferDetailActivity extends AbstractSocialShareBaseActivity implements DistributedOfferListener,
        DistributedOfferUpdateStatusListener, DistributedOfferRedeemListener {

    private static final String TAG = OfferDetailActivity.class.getSimpleName();

    private TextView offerTitleTextView;
    private TextView offerContentTextView;
    private TextView offerDescriptionTextView;
    private TextView offerExpireTextView;
    private ImageView offerImageView;
    private Button useButton;
    private View loadingLayout;
    /**
     * Null whenever no dialog is showing; showProgressDialog and stopProgressDialog keep it so,
     * which lets at most one dialog exist at a time.
     */
    private ProgressDialog progressDialog = null;
    private IncentivioAplication appContext;
    private DistributedOfferService distributedOfferService = null;
    private DistributedOfferRedeemService distributedOfferRedeemService = null;
    /**
     * Filled by the detail callback and read by the redeem callback for the code and its format;
     * Use becomes visible only after this is set.
     */
    private DistributedOfferResponse distributedOfferResponse = null;
    private String distributedOfferId;
    private String offerId;
    /**
     * True when the caller marked the offer expired; it hides Use and replaces the expiry label.
     */
    private boolean isExpired;
    /**
     * True when opened from the check-in result; a delete then also drops offerPosition from the
     * app-wide offer list, and the flag is passed on to UseOfferActivity.
     */
    private boolean isFromCheckInResult;
    /**
     * Index into the app-wide offer list, removed on a successful delete when opened from the
     * check-in result.
     */
    private int offerPosition;
    /**
     * The status update last sent (READ or DELETED), or "REDEEM" while a redeem is pending; Retry
     * repeats it.
     */
    private String offerRequestMode;
    /**
     * The holder listener this screen replaced, given back when it closes.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener previousServiceConnectionsHolderListener;

    /**
     * Installed on the shared holder in onCreate, so binds started there are completed here when
     * the connection arrives.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceType) {
            // Type 10 readies the offer service, and the detail request is sent at that moment
            // because it needs that service.
            if (serviceType == 10) {
                initializeDistributedOfferService();
                getDistributedOfferDetail();
            } else if (serviceType == 15) {
                // Type 15 only readies the redeem service; the redeem itself is sent later from
                // Use.
                initializeDistributedOfferRedeemService();
            }
        }

        @Override
        public void onServiceDisconnected(int serviceType) {
            Log.v(TAG, "Service disconnected: " + serviceType);
        }
    };

    /**
     * Shared by every dialog this screen shows, so it tells them apart by dialog type and button.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Only OK on the Use confirmation redeems; any other button on it does nothing.
            if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.USE_OFFER) {
                if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
                    redeemOffer();
                }
            } else if (buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                // Retry on a NO_INTERNET or GENERIC_ERROR dialog repeats the request named by
                // offerRequestMode. A null or READ mode reloads the detail, which sends READ again
                // if the offer is still NEW.
                if ("REDEEM".equals(offerRequestMode)) {
                    redeemOffer();
                } else if ("DELETED".equals(offerRequestMode)) {
                    updateOfferStatus("DELETED");
                } else {
                    getDistributedOfferDetail();
                }
            }
        }
    };

    private CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = new CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener() {
        @Override
        public void onSocialShareItemClicked(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
            // Text is read back from the views, so a share reflects the loaded offer; the link is
            // the brand URL and the image is whatever offerImageView currently shows.
            String title = offerTitleTextView.getText().toString();
            String description = offerContentTextView.getText().toString();
            String contentURL = appContext.getBrand().getBrandUrl();
            Uri imageUri = CommonUtils.getLocalBitmapUri(offerImageView);
            switch (socialShareType) {
                case FACEBOOK:
                    publishToFacebook(title, description, imageUri, contentURL);
                    break;
                case TWITTER:
                    // Only the Twitter path can throw MalformedURLException, which is shown to the
                    // user as a toast.
                    try {
                        publishToTwitter(appContext.getBrand().getTwitterConsumerKey(), appContext.getBrand().getTwitterConsumerSecret(),
                                title + "\n" + description, imageUri, contentURL);
                    } catch (MalformedURLException e) {
                        Toast.makeText(OfferDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case GOOGLE_PLUS:
                    publishToGooglePlus(title + "\n" + description, imageUri, contentURL);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_details);
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        setTitle(getString(R.string.offer_detail_page_header));

        // The detail is looked up by distributed_offer_id; OfferID is only passed on to
        // UseOfferActivity.
        Bundle extra = getIntent().getExtras();
        distributedOfferId = extra.getString("distributed_offer_id");
        offerId = extra.getString("OfferID");
        // The offer is expired if either source says so. For example, offer_status "Expired" with
        // no flag still counts, because the status match ignores case.
        isExpired = "EXPIRED".equalsIgnoreCase(extra.getString("offer_status")) || extra.getBoolean("is_expired_offer", false);
        isFromCheckInResult = extra.getBoolean("from_checkin_result", false);
        // Defaults to 0 when the extra is absent.
        offerPosition = extra.getInt("checkin.result.position");

        offerTitleTextView = (TextView) findViewById(R.id.offer_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        offerTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        offerContentTextView = (TextView) findViewById(R.id.offer_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        offerDescriptionTextView = (TextView) findViewById(R.id.offer_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        offerExpireTextView = (TextView) findViewById(R.id.offer_expire_lbl);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerExpireTextView, TextViewUtils.TextViewTypes.LABELS);
        offerImageView = (ImageView) findViewById(R.id.offer_image);
        loadingLayout = findViewById(R.id.loading_layout);

        // "Use" appears once the offer is loaded, and never for an expired offer.
        useButton = (Button) findViewById(R.id.offer_detail_use_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), useButton, TextViewUtils.TextViewTypes.BUTTON);
        useButton.setVisibility(View.GONE);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use asks for confirmation first; the OK answer comes back through
                // customAlertDialogListener as USE_OFFER.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.USE_OFFER, null);
            }
        });
        findViewById(R.id.offer_detail_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete sends DELETED at once with no confirmation; the outcome is handled in
                // onDistributedOfferUpdateStatusSuccess.
                updateOfferStatus("DELETED");
            }
        });
        findViewById(R.id.offer_detail_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton shareButton = (ImageButton) findViewById(R.id.offer_detail_share_button);
        // The share button is shown only when the brand allows social sharing.
        shareButton.setVisibility(appContext.isAllowShareOfferOnSocialMedia() ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySocialShareDialog(customSocialShareAlertDialogListener);
            }
        });

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        }
        CommonUtils.centerActionBarTitle(this);

        // The previous listener is kept so onDestroy can put it back when this screen closes.
        previousServiceConnectionsHolderListener = ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener();
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        // If the service is already connected, initialize and load now; otherwise bind, and
        // serviceConnectionsHolderListener does the same work on connect.
        if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
            initializeDistributedOfferService();
            getDistributedOfferDetail();
        } else {
            appContext.bindService(10);
        }
        // The redeem service is prepared the same way, independently of the offer service.
        if (ServiceConnectionsHolder.getInstance().isDistributedOfferRedeemServiceConnected()) {
            initializeDistributedOfferRedeemService();
        } else {
            appContext.bindService(15);
        }
    }

    private void initializeDistributedOfferService() {
        // The holder may return null; listeners then stay unset, and later requests are skipped by
        // their null checks.
        distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
        if (distributedOfferService != null) {
            distributedOfferService.setDistributedOfferListener(this);
            distributedOfferService.setDistributedOfferUpdateStatusListener(this);
        }
    }

    private void initializeDistributedOfferRedeemService() {
        distributedOfferRedeemService = ServiceConnectionsHolder.getInstance().getDistributedOfferRedeemService();
        if (distributedOfferRedeemService != null) {
            distributedOfferRedeemService.setDistributedOfferRedeemListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both service types this screen binds or uses in onCreate.
        appContext.unbindService(10);
        appContext.unbindService(15);
        // The old listener is restored only if the holder still points at this screen's listener,
        // so a listener installed meanwhile by another screen is left in place.
        if (ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener() == serviceConnectionsHolderListener) {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(previousServiceConnectionsHolderListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getDistributedOfferDetail() {
        // Clearing the mode makes a Retry after a failed load reload the detail.
        offerRequestMode = null;
        if (CommonUtils.isConnectionAvailable(this)) {
            if (distributedOfferService != null) {
                try {
                    distributedOfferService.getDistributedOffer(new DistributedOfferRequest(distributedOfferId, appContext.getLanguageCode()));
                    // The progress dialog appears only after the request was accepted; with a null
                    // service, nothing is sent and nothing is shown.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    onServiceError(e);
                }
            }
        } else {
            // Offline, the NO_INTERNET dialog's Retry comes back here because of the null mode.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends READ or DELETED for this offer. A READ also tells MainActivity, so the inbox badge
     * drops the offer.
     */
    private void updateOfferStatus(String status) {
        // Stored before the connectivity check, so Retry on the NO_INTERNET dialog resends this
        // same status.
        offerRequestMode = status;
        if (CommonUtils.isConnectionAvailable(this)) {
            if (distributedOfferService != null) {
                try {
                    distributedOfferService.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest(distributedOfferId, status));
                    showProgressDialog();
                } catch (IncentivioException e) {
                    // A failure thrown here is only logged; no dialog is shown.
                    Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
        // The READ broadcast goes out whether or not the request above was sent, including when
        // offline.
        if ("READ".equals(status)) {
            Intent broadcastUpdateOfferStatus = new Intent().setAction(MainActivity.BROADCAST_ACTION_FOR_MESSAGES_AND_OFFERS_UPDATE);
            broadcastUpdateOfferStatus.putExtra(MainActivity.EXTRA_KEY_FOR_OFFER_ID, distributedOfferId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastUpdateOfferStatus);
        }
    }

    /**
     * Redeems the offer by its distributed id at the current place and time.
     */
    private void redeemOffer() {
        // REDEEM mode makes Retry on an error or no-connection dialog redeem again.
        offerRequestMode = "REDEEM";
        if (CommonUtils.isConnectionAvailable(this)) {
            if (distributedOfferRedeemService != null) {
                // Falls back to the app's default location when none is known yet, so a latitude
                // and longitude are always sent.
                Location location = LocationUtil.getInstance().getLastKnownLocation();
                if (location == null) {
                    location = appContext.getDefaultLocation();
                }
                try {
                    distributedOfferRedeemService.redeemDistributedOfferById(new DistributedOfferRedeemRequest(CommonUtils.getCurrentDateTime(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), distributedOfferId, null, null));
                    showProgressDialog();
                } catch (IncentivioException e) {
                    onServiceError(e);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onDistributedOfferServiceSuccess(DistributedOfferResponse response) {
        // A null response is treated as a failed load: a toast, then the screen closes.
        stopProgressDialog();
        if (response == null) {
            Toast.makeText(getApplicationContext(), "Offer detail loading failed.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        distributedOfferResponse = response;
        offerTitleTextView.setText(response.getTitle());
        offerContentTextView.setText(response.getShortDescription());
        offerDescriptionTextView.setText(response.getLongDescription());
        // The end date, parsed by CommonUtils.getDate, is shown as month/day/year after the
        // expires-on label.
        if (response.getRedemptionEndDate() != null) {
            offerExpireTextView.setText(getString(R.string.expire_label_expires_on_text) + " "
                    + new SimpleDateFormat("MM/dd/yyyy").format(CommonUtils.getDate(response.getRedemptionEndDate())));
        }
        // For an expired offer, this overwrites the expires-on text and turns the label red.
        if (isExpired) {
            offerExpireTextView.setText(getString(R.string.expire_label_expired_text));
            offerExpireTextView.setTextColor(Color.RED);
        }
        useButton.setVisibility(isExpired ? View.GONE : View.VISIBLE);

        if (response.getMediumImage() != null) {
            // The loading overlay is hidden on both outcomes; a failed load falls back to the
            // default store image.
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(response.getMediumImage()), offerImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingLayout.setVisibility(View.GONE);
                    offerImageView.setImageResource(R.drawable.img_store_default);
                }
            });
        } else {
            // With no image URL, the overlay is hidden and the default image is shown directly.
            loadingLayout.setVisibility(View.GONE);
            offerImageView.setImageResource(R.drawable.img_store_default);
        }

        // Opening a NEW offer (status compared without regard to case) marks it READ, after the
        // views are filled.
        if ("NEW".equalsIgnoreCase(response.getStatus())) {
            updateOfferStatus("READ");
        }
    }

    @Override
    public void onDistributedOfferServiceError(IncentivioException error) {
        stopProgressDialog();
        onServiceError(error);
    }

    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
        stopProgressDialog();
        // Both READ and DELETED replies arrive here, so offerRequestMode decides which one this
        // is.
        if ("DELETED".equals(offerRequestMode)) {
            // A delete counts only with status code 200; anything else shows GENERIC_ERROR, whose
            // Retry resends DELETED.
            if (response != null && 200 == response.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show();
                // The index is checked against the list size. For example, with size 3,
                // offerPosition 2 removes the third offer, while offerPosition 3 removes nothing.
                if (isFromCheckInResult && appContext.getOfferList().size() > offerPosition) {
                    List<DistributedOfferResponse> offers = appContext.getOfferList();
                    offers.remove(offerPosition);
                    appContext.setOfferList(offers);
                }
                broadcastToRefreshMessageFragment();
                finish();
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            // Any mode other than DELETED, normally a READ reply: refresh the messages list and
            // stay open.
            Log.v(TAG, "Offer status changed to read.");
            broadcastToRefreshMessageFragment();
        }
    }

    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException error) {
        stopProgressDialog();
        onServiceError(error);
    }

    /**
     * The offer is redeemed: its code is shown in UseOfferActivity, and this screen closes.
     */
    @Override
    public void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse response) {
        stopProgressDialog();
        // Clearing the mode ends the pending redeem; the reply object itself is not read.
        offerRequestMode = null;
        Intent intent = new Intent(this, UseOfferActivity.class);
        // Code and format come from the loaded offer, which exists here because Use is shown only
        // after a load.
        intent.putExtra("offer_code", distributedOfferResponse.getOfferCode());
        intent.putExtra("code_format", distributedOfferResponse.getCodeFormat());
        intent.putExtra("distributed_offer_id", distributedOfferId);
        intent.putExtra("OfferID", offerId);
        // The check-in position and source flag travel on with the offer ids.
        intent.putExtra("checkin.result.position", offerPosition);
        intent.putExtra("from_checkin_result", isFromCheckInResult);
        startActivity(intent);
        // The messages list is asked to refresh before this screen closes.
        broadcastToRefreshMessageFragment();
        finish();
    }

    @Override
    public void onDistributedOfferRedeemServiceError(IncentivioException error) {
        stopProgressDialog();
        onServiceError(error);
    }

    /**
     * Token errors send the user to sign-in; any other error offers a retry.
     */
    private void onServiceError(IncentivioException error) {
        Log.v(TAG, "Exception Occurred:: " + error.getErrorMessage());
        // Token errors are recognized by the error description, ignoring case, and close this
        // screen after asking for sign-in.
        if ("invalid_token".equalsIgnoreCase(error.getErrorDescription()) || "unauthorized".equalsIgnoreCase(error.getErrorDescription())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(MainActivity.BROADCAST_ACTION_OPEN_SIGN_IN));
            finish();
        } else {
            // The Retry on GENERIC_ERROR is routed by offerRequestMode in
            // customAlertDialogListener.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void broadcastToRefreshMessageFragment() {
        // Sends, within the app only, the refresh action named by MessagesFragment.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(MessagesFragment.BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA));
    }

    @Override
    public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState) {
        // Share results are only logged.
        Log.v(TAG, "[onSocialMediaResponse] Type::" + socialMediaType + " ::State::" + socialMediaResponseState);
    }

    private void showProgressDialog() {
        // A second call while a dialog is showing does nothing, so overlapping requests share one
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable: it stays until a service callback stops it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Dismisses and clears the field so the next showProgressDialog builds a fresh dialog; it
        // does nothing when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
