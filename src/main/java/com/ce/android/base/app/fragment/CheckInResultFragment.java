/*
 * Runs a check-in code against the activity-based content service and lists the returned messages
 * and offers, which the user can open, swipe to delete, or answer when a message is a survey. The
 * results are kept in the application object's shared message and offer lists. The delete
 * listeners and the survey result handler edit those lists in place, then rebuild the list through
 * loadContentList. Each backend service is taken from the ServiceConnectionsHolder singleton when
 * it is already connected. Otherwise the service is bound, and the pending work (check-in code,
 * message or offer ID, survey ID) is kept in fields so onServiceConnected can pick it up.
 * In-progress flags record which request is outstanding, so the alert dialog's retry button can
 * send it again, and one progress dialog blocks input while a request runs.
 */
package com.ce.android.base.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.CheckInResultArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows the messages and offers returned for a check-in code.
 */
public class CheckInResultFragment extends BaseFragment implements
        ActivityBasedContentListener, SwipeToDeleteListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = CheckInResultFragment.class
            .getSimpleName();
    /**
     * Rebuilt after every change to the content: on resume, on check-in success, after a delete
     * and after a survey completes. Click and swipe handlers look up rows in whichever instance is
     * current.
     */
    private CheckInResultArrayAdaptor adapter;
    /**
     * Set in onResume. It holds the shared message and offer lists that deletes and survey
     * completions edit in place and that onDestroy clears.
     */
    private IncentivioAplication appContext;
    private TextView noResultNotificationTextView;
    private LinearLayout progressView;
    private ListView resultView;
    /**
     * Captured in onResume and used as the context for the progress dialog and the rebuilt
     * adapters, so those paths expect onResume to have run first.
     */
    Activity thisActivity;

    /**
     * Pending check-in code from the arguments. It stays set until a response with content
     * arrives, so a resume or a fresh service connection sends it again.
     */
    private String checkInCode = null;
    /**
     * Non-null only while a dialog is showing; showProgressDialog creates it and
     * stopProgressDialog clears it.
     */
    private ProgressDialog progressDialog = null;
    private boolean isRequestedToLoadHomeFragment = false;
    private ActivityBasedContentService activityBasedContentService = null;
    private DistributedMessageService distributedMessageService = null;
    private GetSurveyQuestionService surveyQuestionService = null;
    private DistributedOfferService distributedOfferService = null;
    /**
     * These three flags choose which request the retry button sends again. Each is set when its
     * request is sent or refused for lack of a connection, and cleared on success or when the
     * service throws.
     */
    private boolean isCheckInListInProgress = false;
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    /**
     * IDs waiting to be deleted. They survive a service bind, so onServiceConnected can send the
     * delete once the service is ready, and they are cleared after a successful update.
     */
    private String messageIDToBeDeleted = null;
    private String offerIDToBeDeleted = null;

    /**
     * Details of the tapped survey message. They are kept while the survey loads so the survey
     * screen and the result handler can use them.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle=null;
    private String selectedMessageId=null;
    private String selectedMessageStatus=null;

    /**
     * Shared by every alert this fragment shows. CUSTOM_ERROR dialogs are ignored; for any other
     * type, dismiss forces a sign-out and retry resends whichever request the in-progress flags
     * point to.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =

            new CustomAlertDialog.CustomAlertDialogListener() {

                @Override
                public void onCustomAlertDialogClicked(
                        CustomAlertDialog.ButtonEvent event,
                        CustomAlertDialog.CustomAlertDialogType type) {

                    if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {

                        switch (event) {
                            case DISMISS:
                                Log.v(TAG, "Custom Alert Dialog dismissed.");
                                CommonUtils.forceSignOut(getActivity());
                                break;
                            case RETRY:

                                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                                // The flags are checked in a fixed order, so when a check-in and a
                                // delete are both flagged, only the check-in is sent again.
                                if (isCheckInListInProgress)
                                    checkIn(checkInCode);
                                else if (isMessageDeleteInProgress) {
                                    // The ID is stored whenever a delete starts, so retry can
                                    // send it again.
                                    if (messageIDToBeDeleted != null)
                                        deleteMessage(messageIDToBeDeleted);
                                } else if (isOfferDeleteInProgress) {
                                    if (offerIDToBeDeleted != null)
                                        deleteOffer(offerIDToBeDeleted);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

    /**
     * Index of the swiped item inside the shared message list or the shared offer list, not the
     * adapter row; -1 means nothing is selected.
     */
    private int messagePositionToDelete = -1, offerPositionToDelete = -1;
    /**
     * Receives the outcome of marking a distributed message as DELETED on the server.
     */
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {

        @Override
        public void onDistributedMessageUpdateStatusSuccess(
                MessageStatusUpdateResponse messageStatusUpdateResponse) {

            stopProgressDialog();

            // The toast appears only for status code 200, but the local removal below runs on
            // every success callback.
            if (messageStatusUpdateResponse != null) {

                if (200 == messageStatusUpdateResponse
                        .getStatusCode()) {

                    Log.v(TAG,
                            "Message deleted successfully. MessageID::"
                                    + messageIDToBeDeleted);
                    Toast.makeText(
                            IncentivioAplication.getContext(),
                            getString(R.string.toast_message_deleted_successfully_message),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // updating appContent and UI
            if (messagePositionToDelete >= 0) {

                // Removes by index from the shared list and stores the list back, so the index
                // must still match the list the row was taken from.
                List<DistributedMessageResponse> distributedMessageResponses = appContext
                        .getMessageList();
                distributedMessageResponses.remove(messagePositionToDelete);
                appContext.setMessageList(distributedMessageResponses);
            }

            // Rebuilds the adapter from the shared lists so the removed row disappears from the
            // screen.
            loadContentList();
            isMessageDeleteInProgress = false;
            messageIDToBeDeleted = null;

            // When both lists are now empty, the no-result text is shown instead of an empty list.
            if (appContext.getOfferList().size() == 0
                    && appContext.getMessageList().size() == 0)
                showErrorNotification(getString(R.string.no_check_in_result_message));
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException e) {

            stopProgressDialog();
            Log.v(TAG,
                    "Message Update to DELETE failed. \nException Occurred:: "
                            + e.getErrorMessage());
            // Generic error alert. Its retry button sends the delete again, because
            // isMessageDeleteInProgress is still set and messageIDToBeDeleted is still held.
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    };

    /**
     * Receives the outcome of marking a distributed offer as DELETED, mirroring the message
     * listener above.
     */
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {

        @Override
        public void onDistributedOfferUpdateStatusSuccess(
                OfferStatusUpdateResponse offerStatusUpdateResponse) {

            stopProgressDialog();

            if (offerStatusUpdateResponse != null) {
                if (200 == offerStatusUpdateResponse
                        .getStatusCode()) {

                    Log.v(TAG, "Offer deleted successfully. OfferID::"
                            + offerIDToBeDeleted);

                    Toast.makeText(
                            IncentivioAplication.getContext(),
                            getString(R.string.toast_offer_deleted_successfully_message),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // offerPositionToDelete is already an index into the offer list, because the swipe
            // handler subtracted the message rows.
            if (offerPositionToDelete >= 0) {

                List<DistributedOfferResponse> distributedOfferResponses = appContext
                        .getOfferList();
                distributedOfferResponses.remove(offerPositionToDelete);
                appContext.setOfferList(distributedOfferResponses);
            }

            loadContentList();
            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;

            if (appContext.getOfferList().size() == 0
                    && appContext.getMessageList().size() == 0)
                showErrorNotification(getString(R.string.no_check_in_result_message));
        }

        @Override
        public void onDistributedOfferUpdateStatusError(
                IncentivioException exception) {

            stopProgressDialog();
            Log.v(TAG,
                    "Offer Update to DELETE failed. \nException Occurred:: "
                            + exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    };

    // Service types: 9 activity based content, 8 distributed message, 10 distributed offer, 19 survey
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.
            ServiceConnectionsHolderListener() {
        // Each connection resumes the work that caused the bind: the pending check-in code, the
        // pending message or offer ID, or the selected survey.
        @Override
        public void onServiceConnected(int serviceName) {
            if (serviceName == 9) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(CheckInResultFragment.this);
                    if (checkInCode != null) {
                        checkIn(checkInCode);
                    }
                }
            } else if (serviceName == 8) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

                    // A message delete requested while the service was unbound is sent here, once
                    // the listener is attached.
                    if (messageIDToBeDeleted != null)
                        deleteMessage(messageIDToBeDeleted);
                }
            } else if (serviceName == 10) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    if (offerIDToBeDeleted != null)
                        deleteOffer(offerIDToBeDeleted);
                }
            } else if (serviceName == 19) {
                surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
                if (surveyQuestionService != null) {
                    surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                    // callSurveyService now finds the service connected and sends the request for
                    // the survey ID stored by onItemClick.
                    callSurveyService(selectedSurveyID);
                } else {
                    // Without a service, the progress dialog opened by callSurveyService is closed
                    // so the screen is not left blocked.
                    stopProgressDialog();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceName) {
            // Dropping the cached references sends later deletes and surveys back through the
            // connected check and a new bind. The content service reference is kept.
            if (serviceName == 9) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            } else if (serviceName == 8) {
                distributedMessageService = null;
            } else if (serviceName == 10) {
                distributedOfferService = null;
            } else if (serviceName == 19) {
                surveyQuestionService = null;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.v(TAG, "Create view");

        View view;

        // Brands with the CARD theme get the card layout. Both layouts must provide the view IDs
        // looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.check_in_result_card, container,
                    false);
        } else {
            view = inflater.inflate(R.layout.check_in_result, container,
                    false);
        }

        noResultNotificationTextView = (TextView) view
                .findViewById(R.id.noResultNotification);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                noResultNotificationTextView,
                TextViewUtils.TextViewTypes.LABELS);

        resultView = (ListView) view.findViewById(R.id.CheckInResultList);
        progressView = (LinearLayout) view.findViewById(R.id.loading_layout);

        Bundle extra = getArguments();

        if (extra != null) {
            if (extra.containsKey("request_to_load_home_fragment")) {
                isRequestedToLoadHomeFragment = extra.getBoolean(
                        "request_to_load_home_fragment", false);
            }

            // The code is only stored here; the request itself is sent from onResume or after the
            // content service binds.
            if (extra.containsKey("checkInCode")) {
                checkInCode = extra.getString("checkInCode");
            } else {
                // Arguments without a check-in code are invalid
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());

                alert.setMessage("Invalid data found");
                // The OK button only closes the dialog. The fragment is left with no check-in
                // code, so onResume shows only the stored lists.
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.show();
            }
        }
        // Registered before any bind is requested, so callbacks for services bound later reach
        // this fragment.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        thisActivity = getActivity();

        // Uses the shared lists as they are now. These may hold content from an earlier check-in,
        // or lists edited by a detail screen.
        adapter = new CheckInResultArrayAdaptor(appContext
                .getApplicationContext(), appContext.getMessageList(),
                appContext.getOfferList());
        adapter.setSwipeToDeleteListener(this);

        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        // With a code pending, the check-in runs at once if the content service is connected;
        // otherwise it is deferred to the bind callback.
        if (checkInCode != null) {
            if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(this);
                    checkIn(checkInCode);
                }
            } else {
                // The check-in is sent from onServiceConnected once the content service is bound.
                appContext.bindService(9);
                Log.d(TAG, "################# bind check in ");
            }

        } else {
            stopProgressDialog();
            if (appContext.getOfferList().size() == 0
                    && appContext.getMessageList().size() == 0)
            {
            }
        }

    }

    @Override
    public void onPause() {
        // Stops location updates while the screen is hidden; checkIn reads only the last known
        // location.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    /**
     * Sends the code as the single value of a check-in event, together with the language, location
     * and current time. The progress dialog and the in-progress flag are set only after the
     * service accepts the call, and nothing is sent while the service reference is null.
     */
    private void checkIn(String checkInCode) {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (activityBasedContentService != null) {

                    ArrayList<String> values = new ArrayList<String>();
                    values.add(checkInCode);

                    HashMap<String, ArrayList<String>> events = new HashMap<String, ArrayList<String>>();
                    events.put("check-in", values);
                    Location location = LocationUtil.getInstance().getLastKnownLocation();

                    // Falls back to the app's default location when no fix is known yet, so the
                    // request always carries coordinates.
                    if (location == null) {
                        location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }

                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), CommonUtils.getCurrentDateTime(), events);
                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    showProgressDialog();
                    isCheckInListInProgress = true;
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                isCheckInListInProgress = false;
                stopProgressDialog();
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // The flag is set even though nothing was sent, so the NO_INTERNET alert's retry calls
            // checkIn again.
            isCheckInListInProgress = true;
        }
    }

    /**
     * Creates a dialog only when none exists, so overlapping requests share one dialog. It is not
     * cancellable, so only stopProgressDialog closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog
                    .setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Hide the progress dialog, the user must know the blocking is over
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a fresh dialog.
            progressDialog = null;
        }
    }

    private void showErrorNotification(String notification) {

        // adding no result notification
        noResultNotificationTextView.setText(notification);
        noResultNotificationTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the shared lists so the next check-in screen starts empty, and unbinds the content
     * service bound for this screen.
     */
    @Override
    public void onDestroy() {
        appContext.setMessageList(null);
        appContext.setOfferList(null);
        appContext.unbindService(9);
        super.onDestroy();
    }

    /**
     * A response counts as empty when both its message part and its offer part are missing, null
     * or of size zero. Otherwise whichever lists exist are stored and shown, and one of them may
     * stay null.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(
            ActivityBasedContentResponse activityBasedContentResponse) {

        stopProgressDialog();

        Log.d(TAG, "Check in result success");
        Log.d(TAG, "Check in result:: Messages:: "
                + (activityBasedContentResponse.getMessageList() != null ? activityBasedContentResponse.getMessageList().getMessages() : null)
                + " :: Offers:: "
                + (activityBasedContentResponse.getOfferList() != null ? activityBasedContentResponse.getOfferList().getOffers() : null));

        if ((activityBasedContentResponse.getMessageList() == null || activityBasedContentResponse.getMessageList().getMessages() == null || activityBasedContentResponse
                .getMessageList().getMessages().size() == 0)
                && (activityBasedContentResponse.getOfferList() == null || activityBasedContentResponse.getOfferList().getOffers() == null || activityBasedContentResponse
                .getOfferList().getOffers().size() == 0)) {

            showErrorNotification(getString(R.string.no_check_in_result_message));
            resultView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

            Log.d(TAG, "No offers or messages for your checkin code");
        } else {
            List<DistributedMessageResponse> messages = null;
            List<DistributedOfferResponse> offers = null;

            if (activityBasedContentResponse.getMessageList() != null
                    && activityBasedContentResponse.getMessageList()
                    .getMessages() != null)
                messages = activityBasedContentResponse.getMessageList()
                        .getMessages();

            if (activityBasedContentResponse.getOfferList() != null
                    && activityBasedContentResponse.getOfferList().getOffers() != null)
                offers = activityBasedContentResponse.getOfferList().getOffers();

            Log.d(TAG,
                    "Messages : [" + ((messages != null)? messages.size(): 0) +"]"
                            + " and Offers [" + ((offers != null) ? offers.size() : 0) +"] "
                            + " available for your check-in code");
            // Storing the lists in the application object lets the delete and survey handlers edit
            // the same lists the adapter was built from.
            appContext.setMessageList(messages);
            appContext.setOfferList(offers);

            adapter = new CheckInResultArrayAdaptor(thisActivity, messages,
                    offers);
            adapter.setSwipeToDeleteListener(this);

            resultView.setAdapter(adapter);
            resultView.setOnItemClickListener(this);

            progressView.setVisibility(View.GONE);
            noResultNotificationTextView.setVisibility(View.GONE);

            // Clearing the code stops onResume and later service connections from sending the same
            // check-in again. It stays set after an empty result.
            checkInCode = null;
        }
        // Cleared on both branches, so a later retry does not send this check-in again.
        isCheckInListInProgress = false;
    }

    /**
     * Token errors (invalid_token or unauthorized, compared ignoring case) ask the host to open
     * sign-in. Any other error shows the generic alert, whose retry sends the check-in again while
     * isCheckInListInProgress is set.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException exception) {
        stopProgressDialog();

        showErrorNotification("Check in result loading failed");
        Log.d(TAG, "Check in result loading failed");
        progressView.setVisibility(View.GONE);

        if (exception.getErrorDescription().equalsIgnoreCase(
                "invalid_token")
                || exception.getErrorDescription().equalsIgnoreCase(
                "unauthorized")) {

            if (baseFragmentStatusListener != null)
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        } else {

            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }

    /**
     * Uses the row's item type to choose the message or offer delete path. When the matching
     * service is connected the delete is sent now; otherwise the service is bound and the ID is
     * saved for onServiceConnected.
     */
    @Override
    public void onSwipeToDeleteItemClicked(Object clickedItem, int position) {
        // The item is read from the current adapter, so position must be a row of that adapter.
        Object item = adapter.getItem(position);

        if (item != null && item instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponseObject = (DistributedMessageResponse) item;
            // Messages occupy the first rows, so the adapter row is also the index in the message
            // list.
            messagePositionToDelete = position;

            // updating appContent on server
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    // The ID is stored before sending, so the success log and a retry can use it.
                    messageIDToBeDeleted = distributedMessageResponseObject.getDistributedMessageId();
                    deleteMessage(distributedMessageResponseObject.getDistributedMessageId());
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                messageIDToBeDeleted = distributedMessageResponseObject
                        .getDistributedMessageId();
            }
        } else if (item != null && item instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponseObject = (DistributedOfferResponse) item;
            // Offer rows follow the message rows, so subtracting the message count gives the index
            // in the offer list. For example, with 3 messages, row 4 is offer 1.
            offerPositionToDelete = position - adapter.getMessageCount();

            // updating appContent on server
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    offerIDToBeDeleted = distributedOfferResponseObject.getDistributedOfferId();
                    deleteOffer(distributedOfferResponseObject.getDistributedOfferId());
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(10);
                offerIDToBeDeleted = distributedOfferResponseObject
                        .getDistributedOfferId();
            }
        }

    }

    /**
     * Survey messages load their survey first. Other messages and all offers open their detail
     * screen in a new task.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {

        Log.v(TAG, "ItemClicked at position:" + position);
        Object item = this.adapter.getItem(position);

        if (item != null && item instanceof DistributedMessageResponse) {

            // The type is compared ignoring case, so any casing of SURVEY takes the survey path.
            if(((DistributedMessageResponse) item).getMessageType().equalsIgnoreCase("SURVEY")){

                // Stored in fields because the survey screen opens later from the survey listener,
                // possibly after a service bind.
                selectedSurveyID = ((DistributedMessageResponse) item).getSurveyId();
                selectedShortDescription=((DistributedMessageResponse) item).getShortDescription();
                selectedLongDescription=((DistributedMessageResponse) item).getLongDescription();
                selectedMessageTitle=((DistributedMessageResponse) item).getTitle();
                selectedMessageId=((DistributedMessageResponse) item).getDistributedMessageId();
                selectedMessageStatus=((DistributedMessageResponse) item).getStatus();
                callSurveyService(selectedSurveyID);

            } else {
                DistributedMessageResponse distributedMessageResponseObject = (DistributedMessageResponse) item;
                Intent i = new Intent(getActivity(), MessageDetailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("MessageID", distributedMessageResponseObject.getMessageId());
                i.putExtra("distributed_message_id", distributedMessageResponseObject.getDistributedMessageId());
                i.putExtra("from_checkin_result",true);
                // For messages, the adapter row equals the index in the message list, since
                // messages come first.
                i.putExtra("checkin.result.position", position);
                getActivity().startActivity(i);
            }
        } else if (item != null && item instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponseObject = (DistributedOfferResponse) item;

            int offerPosition = position - this.adapter.getMessageCount();
            Intent i = new Intent(getActivity(), OfferDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("OfferID", distributedOfferResponseObject
                    .getOfferId());
            i.putExtra("distributed_offer_id",
                    distributedOfferResponseObject.getDistributedOfferId());

            i.putExtra("is_saved_offer", false);
            i.putExtra("is_expired_offer", false);
            i.putExtra("from_checkin_result",true);
            // An offer the adapter judges expired is reported with status EXPIRED, whatever status
            // the server sent.
            i.putExtra("offer_status", (this.adapter
                    .isOfferExpired(distributedOfferResponseObject)) ? "EXPIRED"
                    : distributedOfferResponseObject.getStatus());
            // Offers pass their index in the offer list, computed above, not the adapter row.
            i.putExtra("checkin.result.position", offerPosition);
            getActivity().startActivity(i);
        }
    }

    /**
     * Marks the distributed offer as DELETED on the server; the result arrives in
     * distributedOfferUpdateStatusListener. The flag is set both when the request is sent and when
     * it is refused offline, so the alert's retry sends it again. The flag is cleared only if the
     * service throws.
     */
    private void deleteOffer(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(
                    distributedOfferId, "DELETED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService
                            .updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);
                    showProgressDialog();
                    isOfferDeleteInProgress = true;
                }

            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: "
                        + exception.getErrorMessage());
                exception.printStackTrace();
                isOfferDeleteInProgress = false;
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isOfferDeleteInProgress = true;
        }
    }

    /**
     * Message counterpart of deleteOffer, with the same flag rules. The result arrives in
     * distributedMessageUpdateStatusListener.
     */
    private void deleteMessage(String distributedMessageId) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(
                    distributedMessageId, "DELETED");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService
                            .updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    showProgressDialog();
                    isMessageDeleteInProgress = true;
                }

            } catch (IncentivioException exception) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: "
                        + exception.getErrorMessage());
                exception.printStackTrace();
                isMessageDeleteInProgress = false;
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * Builds a new adapter from the shared lists instead of updating the old one, so the swipe and
     * click listeners are attached again to the new instance.
     */
    private void loadContentList() {

        List<DistributedMessageResponse> messages = appContext.getMessageList();
        List<DistributedOfferResponse> offers = appContext.getOfferList();

        Log.d(TAG,
                "Messages : [" + ((messages != null)? messages.size(): 0) +"]"
                        + " and Offers [" + ((offers != null) ? offers.size() : 0) +"] "
                        + " available for your check-in code");

        adapter = new CheckInResultArrayAdaptor(thisActivity, messages, offers);
        adapter.setSwipeToDeleteListener(this);

        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // broadcast a request to refresh the inbox list
        Intent broadcastInboxCount = new Intent().setAction("refresh_request");
        // Sent through the local broadcast manager, so only receivers inside this app that are
        // registered for refresh_request get it, after any deletes made here.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastInboxCount);

    }

    /**
     * Loads the survey for the given id, binding the survey service first if needed.
     *
     * @param selectedSurveyID
     */
    private void callSurveyService(String selectedSurveyID) {
        // The dialog is shown before any bind so the screen stays blocked while waiting. When the
        // service binds, onServiceConnected calls this method again, and showProgressDialog's null
        // check keeps a single dialog.
        showProgressDialog();

        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
            if (surveyQuestionService != null && selectedSurveyID != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                surveyQuestionService.retrieveSurvey(selectedSurveyID, getLanguageCode());
            }
        } else
            IncentivioAplication.getIncentivioAplicationInstance().bindService(19);


    }

    /**
     * Returns the device language when the brand lists it (compared ignoring case), otherwise EN.
     * For example, a device set to fr with brand languages en and fr gives fr, while de gives EN.
     */
    private String getLanguageCode() {
        String defaultLanguage = "EN";
        Locale sysLocale;
        Resources systemResources = getActivity().getResources();
        Configuration systemConfig = systemResources.getConfiguration();
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose a single locale field.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(systemConfig);
        } else {
            sysLocale = getSystemLocaleLegacy(systemConfig);
        }
        String deviceLanguage = sysLocale.getLanguage();
        String[] appSupportingLanguages = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();
        for (String s : appSupportingLanguages) {
            if (s.equalsIgnoreCase(deviceLanguage)) {
                return deviceLanguage;
            }
        }
        return defaultLanguage;
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * open the survey activity
     */
    private void openSurveyActivity(SurveyResponse surveyResponse, String shortDescription, String longDescription) {

        // Passes the survey and the tapped message's details. Request code 1024 ties the result
        // back to onActivityResult.
        Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
        intent.putExtra("survey_response_data", surveyResponse);
        intent.putExtra("survey_short_description", shortDescription);
        intent.putExtra("survey_long_description", longDescription);
        intent.putExtra("survey_id", selectedSurveyID);
        intent.putExtra("survey_title", selectedMessageTitle);
        intent.putExtra("message_id", selectedMessageId);
        intent.putExtra("message_status", selectedMessageStatus);
        startActivityForResult(intent, 1024);

    }

    /**
     * Success opens the survey screen with the stored descriptions, and failure shows the generic
     * alert. Surveys set no in-progress flag, so retry on that alert sends only a pending check-in
     * or delete.
     */
    SurveyRetrieveListener surveyRetrieveListener = new SurveyRetrieveListener() {
        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse) {
            stopProgressDialog();
            openSurveyActivity(surveyResponse,selectedShortDescription,selectedLongDescription);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException exception) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful survey, every message for the returned survey ID is removed from the
        // shared list, and the list is rebuilt.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            String response= data.getStringExtra("survey_id");
            // to remove survey message which comes with respect to mSurveyId on success

            if (response!=null) {

                List<DistributedMessageResponse> dis=appContext.getMessageList();

                // Walks backward so a removal does not shift entries still to be checked. With
                // matches at 1 and 2, removing 2 first leaves index 1 valid.
                for (int i=dis.size()-1;i>=0;i--) {
                    if(response.equalsIgnoreCase(dis.get(i).getSurveyId())){
                        dis.remove(i);
                    }
                }

                loadContentList();
            }
        }

    }
}
