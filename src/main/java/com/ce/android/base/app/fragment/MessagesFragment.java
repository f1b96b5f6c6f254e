/*
 * Shows a mixed list of messages, surveys and offers in a swipe-to-refresh list, fetching pages
 * from a bound content service and keeping the shown list and its paging in an app-wide cache.
 * Loading starts once the content service is connected, either at once in onCreateView or later
 * through the connection holder's callback, and reads the cache or the network depending on
 * refreshMessages. Scrolling near the end asks for the next page, and the success callbacks
 * append, sort, rebind the adapter and store the result. The shared isLoading flag and paging
 * object gate every request, so onRefresh clears both before fetching page one. Taps open detail
 * or survey screens, swipes delete items through separately bound services, and local broadcasts
 * trigger a reload or clear the cache.
 */
package com.ce.android.base.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This fragment will display all the messages and offers.
 */
public class MessagesFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, AppContentListener,
        AppOffersListener, AdapterView.OnItemClickListener, SwipeToDeleteListener {

    /**
     * Argument key read in onCreateView; when its value is true the first load skips the cache and
     * goes to the network. The loyalty-only argument is read only when this key is present, so a
     * caller that passes only the loyalty flag gets the full content list.
     */
    public static final String REFRESH_FRAGMENT_DATA = "refresh_messages_fragment";
    /**
     * Extra keys that openSurveyActivity puts on the SurveyPageActivity intent;
     * SURVEY_RESPONSE_DATA is also the bundle key openMessagesFragment uses for
     * SurveyPageFragment.
     */
    public static final String SURVEY_RESPONSE_DATA = "survey_response_data";
    public static final String SURVEY_MESSAGE_SHORT_DESCRIPTION = "survey_short_description";
    public static final String SURVEY_MESSAGE_LONG_DESCRIPTION = "survey_long_description";
    public static final String SURVEY_ID = "survey_id";
    public static final String SURVEY_PAGE_TITLE = "survey_title";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_STATUS = "message_status";

    /**
     * Both actions go to gcmBroadcastReceiver: the first reloads the list at once if the fragment
     * is visible and idle, the second only clears the cache and sets refreshMessages so a later
     * load goes to the network.
     */
    public static final String BROADCAST_ACTION_GCM_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh";
    public static final String BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";

    private final static String TAG = MessagesFragment.class.getSimpleName();

    /**
     * Paging state for the next request. Null means no page has been asked for yet, so
     * getAppContent or getAppOffers builds page 1 with a count of 10; otherwise they add one to
     * currentPage before sending. Content success callbacks replace it with the server's paging,
     * error callbacks subtract one again, and onScroll keeps loading while totalPages exceeds
     * currentPage. Example: after page 2 arrives with totalPages 3, reaching the end requests page
     * 3; once page 3 arrives, 3 > 3 is false and scrolling stops asking.
     */
    private Paging paging = null;
    /**
     * Backing list for the adaptor. The adaptor is built over this exact instance, so reassigning
     * the field does not change what the list view shows by itself; that is why onRefresh,
     * loadDataFromCache and the success callbacks build a new MessageArrayAdaptor after changing
     * it.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> appContentList = new ArrayList<>();
    /**
     * True from the moment a page request is sent until a callback clears it; getAppContent and
     * getAppOffers send nothing while it is set, and onScroll checks it so repeated scroll events
     * do not fire several requests for the same page.
     */
    private boolean isLoading = false;  // Flag whether to load data or not
    private ProgressDialog progressDialog = null;
    /**
     * Set once data is shown from the cache or a response; onResume reads it together with
     * refreshMessages to decide on a reload and clears it so later resumes do not reload again
     * until data is shown once more.
     */
    private boolean isDataLoaded = false;
    /**
     * When true, the next load bypasses the cache. It comes from the fragment arguments or the
     * detail-view broadcast and is cleared after any successful response; onPause also drops
     * paging while it is set so the next request starts at page 1.
     */
    private boolean refreshMessages = false;
    /**
     * Chooses getAppOffers over getAppContent at every load point, is passed on to the service,
     * and enables the empty-result alert whose OK button leaves the screen.
     */
    private boolean shouldOnlyLoadLoyalty = false;

    private ListView listView;
    private View loadingView;
    /**
     * Loading row attached to the bottom of the list while a next page is fetched; it is added
     * with isSelectable false, so taps on it never reach onItemClick.
     */
    private View footerView;
    /**
     * Footer shown instead of items when a response leaves the list empty; it is removed again on
     * refresh, on cache restore and when a response brings items.
     */
    private View noResultView;
    private MessageArrayAdaptor adaptor;
    private SwipeRefreshLayout swipeLayout;

    /**
     * The list and its paging are written together after every successful response and read
     * together by loadDataFromCache, which uses the cache only when both keys hold non-null
     * values; the detail-view broadcast removes both so a stale pair is never half used.
     */
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE = "cache_key_message_fragment_response";
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING = "cache_key_message_fragment_paging";
    private AppContentService appContentService = null;
    private DistributedMessageService distributedMessageService = null;
    private DistributedOfferService distributedOfferService = null;
    private GetSurveyQuestionService surveyQuestionService = null;
    /**
     * Tells the RETRY button of the shared alert listener to restart the list load; it is also set
     * true when the no-connection alert is shown so RETRY can reload once the network returns.
     */
    private boolean isAppContentListInProgress = false;
    /**
     * Delete bookkeeping. The pending IDs are kept while a delete service is being bound, so
     * onServiceConnected can send the request, and the in-progress flags let RETRY resend after a
     * failure; the success callbacks clear both.
     */
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    private String messageIDToBeDeleted = null;
    private String offerIDToBeDeleted = null;
    /**
     * Fields copied from the tapped survey item, because the survey request is asynchronous and
     * may have to wait for the survey service to bind; onServiceConnected and openSurveyActivity
     * read them later.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle = null;
    private String selectedMessageId = null;
    private String selectedMessageStatus = null;

    /**
     * Handles buttons of every alert shown here. For non-custom alerts, RETRY resumes whichever
     * operation is pending, checked in the order list load, message delete, offer delete, so only
     * the first matching one is retried. For the CUSTOM_ERROR alert shown when the loyalty-only
     * list is empty, OK goes back only if the list is still empty.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");

                    break;

                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");

                    // Only restart when no request is in flight; onRefresh starts again from page
                    // 1 rather than re-asking for the page that failed.
                    if (isAppContentListInProgress && !isLoading) {
                        // Start App content request again.
                        swipeLayout.setRefreshing(true);
                        onRefresh();

                    } else if (isMessageDeleteInProgress && messageIDToBeDeleted != null) {
                        if (messageIDToBeDeleted != null) {
                            // Start message delete request again.
                            deleteMessage(messageIDToBeDeleted);
                        }
                    } else if (isOfferDeleteInProgress) {
                        if (offerIDToBeDeleted != null) {
                            // Start offer delete request again.
                            deleteOffer(offerIDToBeDeleted);
                        }
                    }
                    break;
                default:
                    break;
                }
            } else {
                switch (event) {
                case OK:
                    if (appContentList.isEmpty()) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Both outcomes close the progress dialog that callSurveyService opened. On success the survey
     * goes to openSurveyActivity with the descriptions captured when the item was tapped; on
     * failure a generic error alert is shown.
     */
    SurveyRetrieveListener surveyRetrieveListener = new SurveyRetrieveListener() {
        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse response) {
            stopProgressDialog();
            openSurveyActivity(response, selectedShortDescription, selectedLongDescription);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException error) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Registered for both actions in onCreate. A GCM refresh reloads only when the fragment is
     * visible and no request is running; otherwise the broadcast is simply ignored. A detail-view
     * refresh does not reload now: it sets refreshMessages and clears the cache, so onResume
     * reloads when data was already shown and a recreated view fetches from the network.
     */
    private BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_GCM_REFRESH_DATA)) {
                if (MessagesFragment.this.isVisible() && !isLoading) {
                    // Start App content request again.
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            } else if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA)) {
                refreshMessages = true;
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING);
            }
        }
    };

    /**
     * Callbacks for deleting a message. On success the confirmation toast needs an HTTP 200 status
     * code, but the list is refreshed in every success case so the deleted row disappears; the
     * pending state is cleared after that. On error the in-progress flag is left set, so the RETRY
     * button of the generic alert can try the delete again.
     */
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {

        @Override
        public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse response) {
            stopProgressDialog();
            if (response != null && HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                Log.v(TAG, "Message deleted successfully. MessageID::" + messageIDToBeDeleted);
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_message_deleted_successfully_message),
                        Toast.LENGTH_SHORT).show();
            }

            // Call refresh request.
            swipeLayout.setRefreshing(true);
            onRefresh();

            isMessageDeleteInProgress = false;
            messageIDToBeDeleted = null;
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException error) {
            stopProgressDialog();
            Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Callbacks for deleting an offer, mirroring the message listener. Because deleteOffer stores
     * offerIDToBeDeleted before the request, a failed delete keeps both the flag and the ID, and
     * RETRY can resend it through deleteOffer.
     */
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {
        @Override
        public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
            stopProgressDialog();
            if (response != null && HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                Log.v(TAG, "Offer deleted successfully. OfferID::" + offerIDToBeDeleted);
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message),
                        Toast.LENGTH_SHORT).show();
            }

            // Call refresh request.
            swipeLayout.setRefreshing(true);
            onRefresh();

            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;
        }

        @Override
        public void onDistributedOfferUpdateStatusError(IncentivioException error) {
            stopProgressDialog();
            Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Registers the connection callback on the ServiceConnectionsHolder singleton and the
     * broadcast receiver, both before the view exists, so a bind started in onCreateView can be
     * answered here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Service types: 7 app content, 8 distributed message, 10 distributed offer, 19 survey questions.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            @Override
            public void onServiceConnected(int serviceType) {

                // Same decision as onCreateView when the content service was already connected:
                // load from the network when a refresh is wanted, otherwise try the cache first.
                // This path runs after onCreateView had to bind the service.
                if (serviceType == 7) {
                    Log.v(TAG, "Starting app content service.");
                    initializeAppContentService();

                    if (refreshMessages) {
                        if (shouldOnlyLoadLoyalty) {
                            getAppOffers();
                        } else {
                            getAppContent();
                        }
                    } else {
                        loadDataFromCache();
                    }
                } else if (serviceType == 8) {
                    // Sends a delete that onSwipeToDeleteItemClicked queued while this service was
                    // still binding.
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                    if (distributedMessageService != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                        if (messageIDToBeDeleted != null) {
                            deleteMessage(messageIDToBeDeleted);
                        }
                    }
                } else if (serviceType == 10) {
                    distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                    if (distributedOfferService != null) {
                        distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                        if (offerIDToBeDeleted != null) {
                            deleteOffer(offerIDToBeDeleted);
                        }
                    }
                } else if (serviceType == 19) {
                    // Reissues the survey request with the ID captured in onItemClick.
                    // callSurveyService opens the progress dialog again, but showProgressDialog
                    // does nothing while one already exists; when no service comes back, the
                    // dialog left open by the first call is closed here.
                    surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
                    if (surveyQuestionService != null) {
                        surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                        callSurveyService(selectedSurveyID);
                    } else {
                        stopProgressDialog();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int serviceType) {
                // Nulling the references makes getAppContent, getAppOffers and the delete methods
                // take their do-nothing branches until a new connection arrives.
                if (serviceType == 7) {
                    appContentService = null;
                } else if (serviceType == 8) {
                    distributedMessageService = null;
                } else if (serviceType == 10) {
                    distributedOfferService = null;
                } else if (serviceType == 19) {
                    surveyQuestionService = null;
                }
            }
        });

        // The same receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes every registration of it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver
                , new IntentFilter(BROADCAST_ACTION_GCM_REFRESH_DATA));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver
                , new IntentFilter(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA));
    }

    @Override
    public void onDestroy() {
        // Only the content service is unbound here; the message, offer and survey services bound
        // elsewhere in this class are left to the holder.
        ServiceConnectionsHolder.getInstance().unbindService(IncentivioAplication.getContext()
                , 7);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating view");
        View v;
        // The brand theme picks the layout; both layouts must provide the appContentList,
        // loading_layout and swipe_container views that are looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            v = inflater.inflate(R.layout.fragment_messages_card, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_messages, container, false);
        }

        // The footer is attached before setAdapter, which ListView requires on Android versions
        // older than KitKat; later code removes and re-adds it as loading starts and stops.
        footerView = View.inflate(getActivity(), R.layout.loading, null);//Load the footer view
        listView = (ListView) v.findViewById(R.id.appContentList);
        listView.setOnScrollListener(this);
        listView.addFooterView(footerView, null, false);

        // A fresh list and adaptor for every new view, so an earlier view's rows are not carried
        // over; the real data arrives from the cache or a response below.
        appContentList = new ArrayList<>();
        adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(this);

        loadingView = v.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.GONE);

        noResultView = View.inflate(getActivity(), R.layout.no_new_messages, null);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray);

        // The loyalty flag is read only inside this check, so it stays false unless the refresh
        // key is also passed.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(REFRESH_FRAGMENT_DATA)) {
                refreshMessages = arguments.getBoolean(REFRESH_FRAGMENT_DATA);
                shouldOnlyLoadLoyalty = arguments.getBoolean("messages_fragment_loyalty_offer_key");
            }
        }

        // When the content service is already connected, loading starts now; otherwise binding is
        // requested and the connection callback in onCreate performs the same steps once the
        // service is ready.
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
            initializeAppContentService();

            if (refreshMessages) {
                if (shouldOnlyLoadLoyalty) {
                    getAppOffers();
                } else {
                    getAppContent();
                }
            } else {
                loadDataFromCache();
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(7);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once when data has been shown and a refresh was requested, for example after the
        // detail-view broadcast; clearing isDataLoaded first stops a later resume from triggering
        // the same reload.
        if (isDataLoaded && refreshMessages) {
            isDataLoaded = false;
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Dropping paging makes the next request page 1. A new list and adaptor empty the screen
        // at once, and the footer is re-attached but hidden so later page loads can show it.
        // isLoading is cleared so the request goes out even while an earlier page request is still
        // unanswered.
        paging = null;
        appContentList = new ArrayList<>();
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }
        footerView.setVisibility(View.GONE);

        adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        adaptor.notifyDataSetChanged();

        isLoading = false; //First set the isLoaidng to fasle, as it is a refresh

        if (shouldOnlyLoadLoyalty) {
            getAppOffers();
        } else {
            getAppContent();
        }

        listView.removeFooterView(noResultView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With a refresh pending, the next request starts again at page 1 instead of continuing
        // after the last page fetched.
        if (refreshMessages) {
            paging = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Shows the cached list and paging when both keys hold values; otherwise falls back to the
     * network call chosen by shouldOnlyLoadLoyalty. After a restore the loading footer ends up
     * detached, the spinner and empty footer are hidden, and isDataLoaded is set so onResume can
     * decide on a reload.
     */
    private void loadDataFromCache() {
        SimpleCacheManager simpleCacheListManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        if (simpleCacheListManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE)
                && simpleCacheListManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING)
                && simpleCacheListManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE) != null
                && simpleCacheListManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING) != null) {

            // The success callbacks store appContentList, which is always built as an ArrayList,
            // so this cast matches what is written under this key.
            appContentList = (ArrayList<MessageArrayAdaptor.AppContentArrayItem>) simpleCacheListManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
            paging = (Paging) simpleCacheListManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING);

            adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
            adaptor.setSwipeToDeleteListener(this);
            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();

            isDataLoaded = true;

            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);

            loadingView.setVisibility(View.GONE);
            listView.removeFooterView(noResultView);

            listView.setOnScrollListener(this);
        } else {
            if (shouldOnlyLoadLoyalty) {
                getAppOffers();
            } else {
                getAppContent();
            }
        }
    }

    /**
     * Calls the returned service without a null check, so both callers run it only after the
     * holder reports the content service connected. The fragment is registered both for full
     * content results and for offer-only results.
     */
    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
        appContentService.setAppContentListener(this);
        appContentService.setAppOffersListener(this);
    }

    /**
     * This method will call retrieve app content web service
     */
    private void getAppContent() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (!isLoading) {

                    if (appContentService != null) {
                        isLoading = true;
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest appContentRequest = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);

                        // MainActivity's badge fetch (on resume) makes itself the service's one listener.
                        appContentService.setAppContentListener(this);
                        appContentService.getAppContents(appContentRequest, shouldOnlyLoadLoyalty);
                        isAppContentListInProgress = true;
                    } else {
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                isLoading = false;
                isAppContentListInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
            isAppContentListInProgress = true; // true to retry after the connection is available.
            listView.removeFooterView(footerView);
        }
    }

    /**
     * This method will call retrieve app offers web service
     */
    private void getAppOffers() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (!isLoading) {

                    if (appContentService != null) {
                        isLoading = true;
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest appContentRequest = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);

                        appContentService.getAppOffers(appContentRequest, shouldOnlyLoadLoyalty);
                        isAppContentListInProgress = true;
                    } else {
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                isLoading = false;
                isAppContentListInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
            isAppContentListInProgress = true; // true to retry after the connection is available.
            listView.removeFooterView(footerView);
        }
    }

    /* Following are the parameters of the function
     *      view - The view whose scroll state is being reported
     *      firstVisibleItem - the index of the first visible cell (ignore if
     *          visibleItemCount == 0)
     *      visibleItemCount - the number of visible cells
     *      totalItemCount - the number of items in the list adaptor
     */
    private boolean isScrolling = false;
    /**
     * Scroll anchor saved by onScroll before a page is requested: the pixel offset of the first
     * visible row, the visible row count, and the distributed ID of the first visible item.
     * Because a new page rebuilds the adaptor, the success callbacks use the ID and offset to put
     * the user back where they were.
     */
    private int topEdgeDistance = 0;
    private int visibleItemCount = 5;
    private String scrollingPositionItemID = null;

    /**
     * Requests the next page when the last visible row reaches the end and more pages exist.
     * Example: firstVisibleItem 5 and visibleItemCount 5 with totalItemCount 10 gives 10 >= 10, so
     * a page is requested if paging is null or totalPages is larger than currentPage. Zero visible
     * or total rows never trigger, which avoids a load while the list is not laid out yet.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // For Paging, check whether we have reached the end of the list of not.
        if (!isLoading && firstVisibleItem + visibleItemCount >= totalItemCount &&
                visibleItemCount != 0 && totalItemCount != 0
                && (paging == null || paging.getTotalPages() > paging.getCurrentPage())) {
            Log.d(TAG, "Loading");
            if (shouldOnlyLoadLoyalty) {
                getAppOffers();
            } else {
                getAppContent();
            }

            Log.d(TAG, "++++++++++++++++++ message service call onScroll");
            // The loading footer is shown only when a request could actually go out; without a
            // connection getAppContent has already shown the alert and detached the footer.
            if (CommonUtils.isConnectionAvailable(getActivity())) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView, null, false);
                }
                footerView.setVisibility(View.VISIBLE);
            }

            if (adaptor != null) {
                adaptor.notifyDataSetChanged();
            }

            isScrolling = true;
            if (listView != null && adaptor != null) {
                int index = listView.getFirstVisiblePosition();
                this.visibleItemCount = visibleItemCount;
                // The ID, not the position, is saved because sorting the merged list can move the
                // anchored item to another index.
                scrollingPositionItemID = adaptor.getItem(index) != null ? adaptor.getItem(index).distributedItemID : null;
                View v = listView.getChildAt(0);
                // getTop is negative when the first row is partly scrolled off; restoring it
                // through setSelectionFromTop keeps the same pixel offset instead of snapping the
                // row to the top.
                topEdgeDistance = (v == null) ? 0 : v.getTop();

                if (adaptor != null) {
                    adaptor.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; all paging decisions are made in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * A null response undoes the page increment so the same page is asked for again, and stops
     * both spinners. Otherwise it resets the list on a first-page response, converts and appends
     * the new items, sorts, rebinds, takes the server's paging, restores the scroll anchor, writes
     * the cache and clears refreshMessages, then settles the footers and loading flags.
     */
    @Override
    public void onAppContentServiceSuccess(AppContentResponse response) {
        Log.v(MessagesFragment.class.getSimpleName(), "App Content Received:: " + response);
        //Need to check, if the screen is still open or not.

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (response == null) {
            Log.d(TAG, "Empty result");
            isLoading = false;
            isAppContentListInProgress = false;
            // getAppContent added one to currentPage before sending, so subtracting one makes the
            // next scroll or retry ask for the same page.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
        } else {
            AppMessagesResponse messageList = null;
            AppOffersResponse offerList = null;
            if (response.getMessageList() != null) {
                messageList = response.getMessageList();
            }

            if (response.getOfferList() != null) {
                offerList = response.getOfferList();
            }

            if((messageList != null) && (offerList != null)) {
                // A response counts as a first page when both lists are present and every paging
                // object that exists reports page 1; only then is the list replaced and the
                // inbox-count broadcast sent with the whole response.
                if (((messageList.getPaging() != null) && (messageList.getPaging().getCurrentPage() == 1) && (offerList.getPaging() == null)) ||
                        ((offerList.getPaging() != null) && (offerList.getPaging().getCurrentPage() == 1) && (messageList.getPaging() == null)) ||
                        ((messageList.getPaging() != null) && (messageList.getPaging().getCurrentPage() == 1) &&
                                (offerList.getPaging() != null) && (offerList.getPaging().getCurrentPage() == 1))) { // first page received, reset the list.
                    appContentList = new ArrayList<MessageArrayAdaptor.AppContentArrayItem>();

                    Intent broadcastInboxCount = new Intent()
                            .setAction("new_messages_offers");
                    broadcastInboxCount.putExtra("extra_key_for_messages_and_offers", response);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastInboxCount);
                }
            }

            // Items are appended and then the whole list is sorted with reverseOrder, so new pages
            // are merged into place instead of being placed only at the bottom.
            List<MessageArrayAdaptor.AppContentArrayItem> arrayItems = getAppContentItems(response);
            if (arrayItems.size() > 0) {
                appContentList.addAll(arrayItems);
                Log.d(MessagesFragment.class.getSimpleName(), "New App Content ADDED:: Total Size:" + (((messageList != null && messageList.getMessages() != null) ? messageList.getMessages().size() : 0) + ((offerList != null && offerList.getOffers() != null) ? offerList.getOffers().size() : 0)));

                Collections.sort(appContentList, Collections.<MessageArrayAdaptor.AppContentArrayItem>reverseOrder());

                adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
                adaptor.setSwipeToDeleteListener(this);
                listView.setAdapter(adaptor);
                adaptor.notifyDataSetChanged();
            }

            isDataLoaded = true;

            if((messageList != null) && (messageList.getPaging() != null)
                    && (offerList != null) && (offerList.getPaging() != null)) {
                // The paging with more total pages wins, so scrolling continues until the longer
                // feed runs out; a tie keeps the messages paging. Example: messages report 3 total
                // pages and offers 1, so the messages paging is kept and pages 2 and 3 are still
                // requested.
                if (messageList.getPaging().getTotalPages() >= offerList.getPaging().getTotalPages()) {
                    paging = messageList.getPaging();
                } else {
                    paging = offerList.getPaging();
                }

            } else if((messageList != null) && (messageList.getPaging() != null)) {
                paging = messageList.getPaging();
            } else if((offerList != null) && (offerList.getPaging() != null)) {
                paging = offerList.getPaging();
            }

            // The anchor is restored only for pages after the first, since a first-page response
            // replaces the list and is shown from the top.
            if (isScrolling) {
                isScrolling = false;
                if (paging.getCurrentPage() > 1 && scrollingPositionItemID != null) {
                    int index = adaptor.getItemPosition(scrollingPositionItemID);
                    listView.setSelectionFromTop(index, topEdgeDistance);
                }
            }

            // The cache always holds the merged list together with the paging it was loaded with,
            // so loadDataFromCache can resume paging from the right page.
            SimpleCacheManager simpleCacheListManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
            simpleCacheListManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
            simpleCacheListManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

            refreshMessages = false;

            // When the server paging reports a total of 1, the loading footer is detached and the
            // spinner stops; in loyalty-only mode an empty list also raises the CUSTOM_ERROR alert
            // whose OK button leaves the screen.
            if (paging != null && paging.getTotal() == 1) {
                isLoading = false;
                footerView.setVisibility(View.GONE);
                listView.removeFooterView(footerView);
                swipeLayout.setRefreshing(false);
                if (appContentList.isEmpty()) {
                    if (shouldOnlyLoadLoyalty) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
                    }
                }
            } else {

                footerView.setVisibility(View.VISIBLE);
                listView.removeFooterView(footerView);

                // With the loading footer just detached, the footer count is normally zero, so the
                // empty-list footer is attached once and not stacked.
                if (appContentList.isEmpty()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noResultView, null, false);
                    }
                } else {
                    listView.removeFooterView(noResultView);
                }

                isLoading = false;
                swipeLayout.setRefreshing(false);
                footerView.setVisibility(View.GONE);

                isAppContentListInProgress = false;

                adaptor.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the offer-only result. A page-1 response replaces the list; new offers are
     * converted, appended, sorted and rebound the same way as in the full-content callback. Unlike
     * that callback, paging keeps the object built by getAppOffers, since the response paging is
     * read here only for the page-1 check. No inbox-count broadcast is sent from this path.
     */
    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse offerList) {
        Log.v(MessagesFragment.class.getSimpleName(), "App Content Offers Received:: " + offerList);
        //Need to check, if the screen is still open or not.

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (offerList == null) {
            Log.d(TAG, "Empty result");
            isLoading = false;
            isAppContentListInProgress = false;
            // getAppOffers advanced the page before sending, so stepping back makes the next
            // scroll or retry request the same page.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
        } else {

            if (offerList.getPaging() != null &&
                    offerList.getPaging().getCurrentPage() == 1) { // only loyalty call is there.
                appContentList = new ArrayList<MessageArrayAdaptor.AppContentArrayItem>();
            }

            List<MessageArrayAdaptor.AppContentArrayItem> arrayItems = getAppContentItems(offerList);
            if (arrayItems.size() > 0) {
                appContentList.addAll(arrayItems);

                Collections.sort(appContentList, Collections.<MessageArrayAdaptor.AppContentArrayItem>reverseOrder());

                adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
                adaptor.setSwipeToDeleteListener(this);
                listView.setAdapter(adaptor);
                adaptor.notifyDataSetChanged();
            }

            isDataLoaded = true;

            if (isScrolling) {
                isScrolling = false;
                if (paging.getCurrentPage() > 1 && scrollingPositionItemID != null) {
                    int index = adaptor.getItemPosition(scrollingPositionItemID);
                    listView.setSelectionFromTop(index, topEdgeDistance);
                }
            }

            SimpleCacheManager simpleCacheListManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
            simpleCacheListManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
            simpleCacheListManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

            refreshMessages = false;

            if (paging != null && paging.getTotal() == 1) {
                isLoading = false;
                footerView.setVisibility(View.GONE);
                listView.removeFooterView(footerView);
                swipeLayout.setRefreshing(false);
                if (appContentList.isEmpty()) {
                    if (shouldOnlyLoadLoyalty) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
                    }
                }
            } else {

                footerView.setVisibility(View.VISIBLE);
                listView.removeFooterView(footerView);

                // In loyalty-only mode an empty list shows both the empty footer and the
                // CUSTOM_ERROR alert; the activity check guards the string lookup when the
                // callback arrives after the fragment was detached.
                if (appContentList.isEmpty()) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noResultView, null, false);
                    }
                    if (shouldOnlyLoadLoyalty) {
                        if (getActivity() != null) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
                        }
                    }
                } else {
                    listView.removeFooterView(noResultView);
                }

                isLoading = false;
                swipeLayout.setRefreshing(false);
                footerView.setVisibility(View.GONE);

                isAppContentListInProgress = false;

                adaptor.notifyDataSetChanged();
            }
        }
    }

    /**
     * Steps the page back so a retry asks for the same page. An invalid_token or unauthorized
     * description asks the host, through the listener inherited from BaseFragment, to load the
     * sign-in screen; any other error shows a generic alert. Because isAppContentListInProgress is
     * still true from getAppOffers, that alert's RETRY restarts through onRefresh.
     */
    @Override
    public void onAppOffersServiceError(IncentivioException error) {
        paging.setCurrentPage(paging.getCurrentPage() - 1); //If error occurs, we should retry with the same page, so decrementing the page number.
        isLoading = false;
        swipeLayout.setRefreshing(false);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (error != null && error.getErrorDescription() != null
                && (error.getErrorDescription().equalsIgnoreCase("invalid_token")
                || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Converts a full content response into list rows, messages first and then offers, and returns
     * an empty list rather than null when neither is present. A message type of MESSAGE or SURVEY
     * is matched ignoring case, and any other type is shown as a plain message; only survey rows
     * carry the survey ID and long description. Offers already redeemed by the user or the system
     * are left out, and an offer whose redemption end date has passed gets the status EXPIRED.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppContentResponse response) {
        List<MessageArrayAdaptor.AppContentArrayItem> tempList = new ArrayList<>();

        if (response.getMessageList() != null && response.getMessageList().getMessages() != null
                && response.getMessageList().getMessages().size() > 0) {
            for (MessageDetailBrief messageDetailBrief : response.getMessageList().getMessages()) {
                MessageArrayAdaptor.AppContentArrayItem tempMessageItem = new MessageArrayAdaptor.AppContentArrayItem();

                tempMessageItem.distributedItemID = messageDetailBrief.getDistributedMessageId();
                tempMessageItem.itemID = messageDetailBrief.getMessageId();
                tempMessageItem.itemTitle = messageDetailBrief.getTitle();
                tempMessageItem.shortDescription = messageDetailBrief.getShortDescription();
                tempMessageItem.itemSmallImage = messageDetailBrief.getSmallImage();
                tempMessageItem.itemStatus = messageDetailBrief.getStatus();
                if (MessageArrayAdaptor.AppContentItemType.MESSAGE.name().equalsIgnoreCase(messageDetailBrief.getMessageType())) {
                    tempMessageItem.itemType = MessageArrayAdaptor.AppContentItemType.MESSAGE;
                } else if (MessageArrayAdaptor.AppContentItemType.SURVEY.name().equalsIgnoreCase(messageDetailBrief.getMessageType())) {
                    tempMessageItem.itemType = MessageArrayAdaptor.AppContentItemType.SURVEY;
                    tempMessageItem.surveyID = messageDetailBrief.getSurveyId();
                    tempMessageItem.longDescription = messageDetailBrief.getLongDescription();
                } else {
                    tempMessageItem.itemType = MessageArrayAdaptor.AppContentItemType.MESSAGE;
                }

                // CommonUtils.getDate turns the server's date field into a Date used for display
                // and sorting.
                tempMessageItem.itemUpdatedDate = CommonUtils.getDate(messageDetailBrief.getUpdatedDate());

                tempList.add(tempMessageItem);
            }
        }

        if (response.getOfferList() != null && response.getOfferList().getOffers() != null
                && response.getOfferList().getOffers().size() > 0) {
            for (OfferDetailBrief offerDetailBrief : response.getOfferList().getOffers()) {
                if (!"USER_REDEEMED".equalsIgnoreCase(offerDetailBrief.getStatus())
                        && !"SYSTEM_REDEEMED".equalsIgnoreCase(offerDetailBrief.getStatus())) {
                    MessageArrayAdaptor.AppContentArrayItem tempOfferItem = new MessageArrayAdaptor.AppContentArrayItem();

                    tempOfferItem.distributedItemID = offerDetailBrief.getDistributedOfferId();
                    tempOfferItem.itemID = offerDetailBrief.getOfferId();
                    tempOfferItem.itemTitle = offerDetailBrief.getTitle();
                    tempOfferItem.shortDescription = offerDetailBrief.getShortDescription();
                    tempOfferItem.itemSmallImage = offerDetailBrief.getSmallImage();
                    tempOfferItem.itemStatus = offerDetailBrief.getStatus();
                    tempOfferItem.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
                    tempOfferItem.itemRedemptionDate = CommonUtils.getDate(offerDetailBrief.getRedemptionEndDate());
                    tempOfferItem.itemUpdatedDate = CommonUtils.getDate(offerDetailBrief.getUpdatedDate());

                    if (isOfferExpired(offerDetailBrief)) {
                        tempOfferItem.itemStatus = "EXPIRED";
                    }

                    tempList.add(tempOfferItem);
                }
            }
        }

        return tempList;
    }

    /**
     * Offer-only version of the conversion, with the same redeemed-offer filter and EXPIRED status
     * rule as the offer part of the full-content overload.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppOffersResponse response) {
        List<MessageArrayAdaptor.AppContentArrayItem> tempList = new ArrayList<>();

        if (response.getOffers() != null && response.getOffers() != null
                && response.getOffers().size() > 0) {
            for (OfferDetailBrief offerDetailBrief : response.getOffers()) {
                if (!"USER_REDEEMED".equalsIgnoreCase(offerDetailBrief.getStatus())
                        && !"SYSTEM_REDEEMED".equalsIgnoreCase(offerDetailBrief.getStatus())) {
                    MessageArrayAdaptor.AppContentArrayItem tempOfferItem = new MessageArrayAdaptor.AppContentArrayItem();

                    tempOfferItem.distributedItemID = offerDetailBrief.getDistributedOfferId();
                    tempOfferItem.itemID = offerDetailBrief.getOfferId();
                    tempOfferItem.itemTitle = offerDetailBrief.getTitle();
                    tempOfferItem.shortDescription = offerDetailBrief.getShortDescription();
                    tempOfferItem.itemSmallImage = offerDetailBrief.getSmallImage();
                    tempOfferItem.itemStatus = offerDetailBrief.getStatus();
                    tempOfferItem.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
                    tempOfferItem.itemRedemptionDate = CommonUtils.getDate(offerDetailBrief.getRedemptionEndDate());
                    tempOfferItem.itemUpdatedDate = CommonUtils.getDate(offerDetailBrief.getUpdatedDate());

                    if (isOfferExpired(offerDetailBrief)) {
                        tempOfferItem.itemStatus = "EXPIRED";
                    }

                    tempList.add(tempOfferItem);
                }
            }
        }

        return tempList;
    }

    /**
     * An offer counts as expired when its redemption end date is strictly before the current time.
     * Example: an end date one day ago gives true and the row shows EXPIRED; an end date one hour
     * ahead gives false.
     */
    private boolean isOfferExpired(OfferDetailBrief offerDetailBrief) {
        Date currentDate = Calendar.getInstance().getTime();
        Date offerRedemptionEndDate = CommonUtils.getDate(offerDetailBrief.getRedemptionEndDate());

        return offerRedemptionEndDate.before(currentDate);
    }

    /**
     * Same handling as the offers error callback, except that paging may still be null here, for
     * example when the request failed before any page was built.
     */
    @Override
    public void onAppContentServiceError(IncentivioException error) {
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1); //If error occurs, we should retry with the same page, so decrementing the page number.
        }
        isLoading = false;
        swipeLayout.setRefreshing(false);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (error != null && error.getErrorDescription() != null
                && (error.getErrorDescription().equalsIgnoreCase("invalid_token")
                || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Opens the screen that fits the tapped row. Messages and offers go straight to their detail
     * activities with their IDs, and offers also pass the status, which may be the EXPIRED value
     * set during conversion. Survey rows first copy their fields into the selected-survey state,
     * then fetch the survey, which later opens SurveyPageActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageArrayAdaptor.AppContentArrayItem selectedItem = adaptor.getItem(position);
        Log.v(TAG, "Selected Position:" + position +
                "::ItemID:" + selectedItem.itemID + "::ItemTitle:" + selectedItem.itemTitle);

        if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE) {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("distributed_message_id", adaptor.getItem(position).distributedItemID);
            intent.putExtra("MessageID", adaptor.getItem(position).itemID);
            getActivity().startActivity(intent);
        } else if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.OFFER) {
            Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
            intent.putExtra("distributed_offer_id", adaptor.getItem(position).distributedItemID);
            intent.putExtra("OfferID", adaptor.getItem(position).itemID);
            intent.putExtra("offer_status", adaptor.getItem(position).itemStatus);
            getActivity().startActivity(intent);
        } else if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.SURVEY) {
            selectedSurveyID = adaptor.getItem(position).surveyID;
            selectedShortDescription = adaptor.getItem(position).shortDescription;
            selectedLongDescription = adaptor.getItem(position).longDescription;
            selectedMessageTitle = adaptor.getItem(position).itemTitle;
            selectedMessageTitle = adaptor.getItem(position).itemTitle;
            selectedMessageId = adaptor.getItem(position).distributedItemID;
            selectedMessageStatus = adaptor.getItem(position).itemStatus;

            callSurveyService(selectedSurveyID);
        }
    }

    /**
     * Shows a survey inside this activity by replacing the content_frame container with a
     * SurveyPageFragment that receives the survey in its arguments, and sets the screen title to
     * the survey title text.
     */
    private void openMessagesFragment(FragmentManager fragmentManager, SurveyResponse surveyResponse) {

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putParcelable(SURVEY_RESPONSE_DATA, surveyResponse);

        SurveyPageFragment surveyPageFragment = new SurveyPageFragment();
        surveyPageFragment.setArguments(argumentsBundle);

        fragmentManager.beginTransaction().replace(R.id.content_frame, surveyPageFragment, "Survey").commit();
        getActivity().setTitle(getResources().getString(R.string.fragment_survey_title_text));
    }

    /**
     * Starts the survey screen for a result with request code 1024, passing the survey, its
     * descriptions and the fields captured in onItemClick; onActivityResult checks the same code.
     */
    private void openSurveyActivity(SurveyResponse surveyResponse, String shortDescription, String longDescription) {
        Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
        intent.putExtra(SURVEY_RESPONSE_DATA, surveyResponse);
        intent.putExtra(SURVEY_MESSAGE_SHORT_DESCRIPTION, shortDescription);
        intent.putExtra(SURVEY_MESSAGE_LONG_DESCRIPTION, longDescription);
        intent.putExtra(SURVEY_ID, selectedSurveyID);
        intent.putExtra(SURVEY_PAGE_TITLE, selectedMessageTitle);
        intent.putExtra(MESSAGE_ID, selectedMessageId);
        intent.putExtra(MESSAGE_STATUS, selectedMessageStatus);

        startActivityForResult(intent, 1024);
    }

    /**
     * Only a RESULT_OK from the survey screen reloads the list; cancelling it leaves the current
     * rows and paging as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK) {
                // Call refresh request.
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    /**
     * Opens the progress dialog first so the user waits through a possible bind. When the survey
     * service is connected and an ID is given, the request is sent with the language from
     * getLanguageCode; when either is missing, the dialog is closed. When the service is not
     * connected yet, binding starts and the dialog stays up until onServiceConnected calls this
     * method again with selectedSurveyID.
     */
    private void callSurveyService(String id) {

        showProgressDialog();

        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
            if (surveyQuestionService != null && id != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);

                surveyQuestionService.retrieveSurvey(id, getLanguageCode());
            } else {
                stopProgressDialog();
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(19);
        }
    }

    /* Function to return the language code for the survey to request based on the app support language. If no language code matches use EN by default */
    private String getLanguageCode() {
        String languageCode = "EN";

        Configuration config = getActivity().getResources().getConfiguration();
        Locale sysLocale;
        // From Android N on, the first entry of the locale list is the user's top preference;
        // older versions only expose the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        String systemLanguage = sysLocale.getLanguage();

        String [] appSupportingLanguages = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();
        // Example: system language "fr" with brand languages "EN" and "FR" matches
        // case-insensitively and returns "fr"; a system language missing from the brand list keeps
        // the EN default.
        for (String language : appSupportingLanguages) {
            if (language.equalsIgnoreCase(systemLanguage)) {
                languageCode = systemLanguage;

                break;
            }
        }

        return languageCode;
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    /**
     * Messages and surveys are both deleted through the message service, and offers through the
     * offer service. When the needed service is connected the delete goes out now; otherwise
     * binding starts and the item's distributed ID is stored, so onServiceConnected sends the
     * delete once the service is ready.
     */
    @Override
    public void onSwipeToDeleteItemClicked(Object clickedItem, int position) {
        MessageArrayAdaptor.AppContentArrayItem appContentArrayItem = (MessageArrayAdaptor.AppContentArrayItem) clickedItem;
        Log.v(TAG, "Delete Button Clicked at Position: " + position + "::ItemID:"
                + appContentArrayItem.itemID + "::ItemTitle:" + appContentArrayItem.itemTitle);

        if (appContentArrayItem.itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE
                || appContentArrayItem.itemType == MessageArrayAdaptor.AppContentItemType.SURVEY) { // Delete Message.
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    deleteMessage(appContentArrayItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                messageIDToBeDeleted = appContentArrayItem.distributedItemID;
            }
        } else if (appContentArrayItem.itemType == MessageArrayAdaptor.AppContentItemType.OFFER) { // Delete Offer.
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    deleteOffer(appContentArrayItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(10);
                offerIDToBeDeleted = appContentArrayItem.distributedItemID;
            }
        }
    }

    /**
     * Asks the server to set the offer's status to DELETED. The progress dialog appears only after
     * the request is handed to the service, and the ID is stored so RETRY can resend it after a
     * failure. An exception closes the dialog and clears the in-progress flag. With no connection
     * it shows the NO_INTERNET alert and sets the flag so RETRY resends when a pending ID is
     * stored.
     */
    private void deleteOffer(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");

            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);
                    showProgressDialog();
                    isOfferDeleteInProgress = true;
                    offerIDToBeDeleted = distributedOfferId;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
                isOfferDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isOfferDeleteInProgress = true;
        }
    }

    /**
     * Same flow as deleteOffer for messages, sending the DELETED status. Unlike deleteOffer, it
     * does not record the ID; messageIDToBeDeleted is set only when onSwipeToDeleteItemClicked has
     * to bind the service first.
     */
    private void deleteMessage(String distributedMessageId) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest =
                    new DistributedMessageStatusUpdateRequest(distributedMessageId, "DELETED");

            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    showProgressDialog();
                    isMessageDeleteInProgress = true;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
                isMessageDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener
                    , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * Keeps at most one dialog: a new one is created only while the field is null. It cannot be
     * cancelled, so the user waits until a callback calls stopProgressDialog, and the title
     * feature is removed before show as the window requires.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removes the Title
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog so the next showProgressDialog call can open a new one.
     */
    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
