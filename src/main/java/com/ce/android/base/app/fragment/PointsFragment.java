/*
 * Shows the member's confirmed and pending loyalty point balance, a member-since year and a paged
 * list of point history entries, with pull-to-refresh and loading more rows on scroll. onResume
 * and onRefresh reset the paging state and the list, then request the balance. Either balance
 * callback marks the balance as loaded and requests the first history page. History callbacks
 * filter and append entries and clear the in-flight flag, and onScroll asks for further pages when
 * the end of the list is visible. Service and network failures show alert dialogs: Retry restarts
 * the refresh and Dismiss forces sign-out.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.PointsArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointsFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, PointBalanceListener, PointHistoryListener {

    private static final String TAG = PointsFragment.class.getSimpleName();
    /**
     * Backing list for the adapter. Each reset replaces it with a new list rather than clearing
     * it, so the adapter is rebuilt around the new instance at the same time.
     */
    private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();
    /**
     * Null means no history page has been requested yet, and loadPointsHistory then starts at page
     * 0. Otherwise it holds the paging returned by the last response. Its current page is advanced
     * before each request and stepped back when a request fails.
     */
    private Paging paging = null;
    /**
     * Keeps history requests one at a time. It is set before a request and cleared by both history
     * callbacks, by a synchronous request failure, and by onRefresh.
     */
    private boolean isLoading = false;
    /**
     * Blocks scroll-triggered history loading until a balance callback has run. It goes back to
     * false whenever a new balance request starts.
     */
    private boolean isPointBalanceLoaded = false;
    private PointsArrayAdaptor adapter;
    private TextView pointBalanceTextView;
    private TextView pendingPointBalanceTextView;
    private TextView memberSinceTextView;
    private PointService pointService;
    private ListView listView;
    private View footerView;
    private View noResultView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later request checks pointService, so if the holder returns null the screen never
        // loads data.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
            pointService.setPointHistoryListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The theme name picks the card layout or the standard one; both must provide the same
        // view IDs that are looked up below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            v = inflater.inflate(R.layout.points_card, container, false);
        }else{
            v = inflater.inflate(R.layout.points, container, false);
        }
        TextView pointsDescriptionText = (TextView) v.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // With redeem enabled, the member card button opens LoyaltyCardFragment in
        // FragmentHostActivity. Both redeem buttons open MessagesFragment with the loyalty-offer
        // flag set.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()) {
            Button redeemPunchButton = (Button) v.findViewById(R.id.redeem_punch);
            Button SingleRedeemButton = (Button)v.findViewById(R.id.redeem_punch_single_button);
            Button memberCardButton = (Button) v.findViewById(R.id.memberCard_button);
            CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(getActivity(), redeemPunchButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewUtils.TextViewTypes.BUTTON);

            memberCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), FragmentHostActivity.class);
                    i.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
                    getActivity().startActivity(i);
                }
            });
            redeemPunchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), FragmentHostActivity.class);
                    i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
                    i.putExtra("messages_fragment_loyalty_offer_key", true);
                    getActivity().startActivity(i);
                }
            });
            SingleRedeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), FragmentHostActivity.class);
                    i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
                    i.putExtra("messages_fragment_loyalty_offer_key", true);
                    getActivity().startActivity(i);
                }
            });
            pointsDescriptionText.setVisibility(View.GONE);
            LinearLayout singleRedeemButtonLayout =(LinearLayout) v.findViewById(R.id.linearLayout6);
            LinearLayout redeemAndCardButtonLayout =(LinearLayout) v.findViewById(R.id.linearLayout5);
            // If the drawer's page list contains the loyalty item, the two-button row is shown;
            // otherwise only the single redeem button row is shown.
            if (isLoyaltyCardInDrawer()){
                singleRedeemButtonLayout.setVisibility(View.GONE);
                redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
            }else{
                singleRedeemButtonLayout.setVisibility(View.VISIBLE);
                redeemAndCardButtonLayout.setVisibility(View.GONE);
            }

        }


        // This runs after the redeem block, so either setting on its own hides the description
        // text.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()) {
            pointsDescriptionText.setVisibility(View.GONE);
        }



        TextView expiredDetails = (TextView) v.findViewById(R.id.tv_expired_label);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), expiredDetails, TextViewUtils.TextViewTypes.LABELS);
        TextView pointBalanceLbl = (TextView) v.findViewById(R.id.pointBalanceLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
        TextView pendingPointBalanceLbl = (TextView) v.findViewById(R.id.pendingPointBalanceLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pendingPointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
        TextView memberSinceLbl = (TextView) v.findViewById(R.id.memberSinceLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), memberSinceLbl, TextViewUtils.TextViewTypes.LABELS);
        pointBalanceTextView = (TextView) v.findViewById(R.id.pointBalance);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceTextView, TextViewUtils.TextViewTypes.TITLE);
        pendingPointBalanceTextView = (TextView) v.findViewById(R.id.pendingPointBalance);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pendingPointBalanceTextView, TextViewUtils.TextViewTypes.TITLE);
        memberSinceTextView = (TextView) v.findViewById(R.id.memberSince);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), memberSinceTextView, TextViewUtils.TextViewTypes.TITLE);
        TextView dateTextView = (TextView) v.findViewById(R.id.date_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dateTextView, TextViewUtils.TextViewTypes.TITLE);
        dateTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        TextView descriptionTextView = (TextView) v.findViewById(R.id.description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.TITLE);
        descriptionTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        TextView pointsTextView = (TextView) v.findViewById(R.id.points_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsTextView, TextViewUtils.TextViewTypes.TITLE);
        pointsTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        // The loading-row footer is inflated once, then added to, hidden in or removed from the
        // list as loading starts and finishes.
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        listView = (ListView) v.findViewById(R.id.pointList);
        listView.setOnScrollListener(this);
        noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);
        return v;
    }

    /**
     * Clears paging and the list and starts over from the balance; the balance callback then
     * fetches page 0 of the history.
     */
    @Override
    public void onRefresh() {
        // refreshing the list
        paging = null;
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        pointHistoryList = new ArrayList<PointHistory>();
        adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Clearing the flag keeps a request that was in flight before the refresh from blocking
        // the new first-page load.
        isLoading = false;
        loadPointBalance();
        // The footer is removed again, so during a pull-to-refresh the swipe layout's spinner is
        // the only loading indicator.
        listView.removeFooterView(footerView);
        listView.removeFooterView(noResultView);
    }

    /**
     * Ignores events from CUSTOM_ERROR dialogs. For the NO_INTERNET and GENERIC_ERROR dialogs
     * raised here, Dismiss signs the user out and Retry reruns onRefresh, but only when no history
     * request is pending.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (!isLoading) {
                            // refreshing the list
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                            listView.removeFooterView(footerView);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Same reset as onRefresh, except the footer stays visible as the loading indicator and
     * isLoading is left as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clean and reload
        paging = null;
        // Removing before adding keeps repeated resumes from attaching the footer more than once.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);
        pointHistoryList = new ArrayList<PointHistory>();
        adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
        listView.setAdapter(adapter);
        loadPointBalance();
    }

    /**
     * Offline, only the NO_INTERNET dialog is shown and no history load follows, since history
     * loading is chained from the balance callbacks.
     */
    private void loadPointBalance() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    isPointBalanceLoaded = false;
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    // A synchronous failure still marks the balance as loaded, so scrolling can
                    // trigger history loading even though no balance callback will come.
                    isPointBalanceLoaded = true;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Worked example: on the first call paging is null, so it becomes page 0 with 20 per page. A
     * response then replaces paging with the server's, and the next call moves it to page 1.
     */
    private void loadPointsHistory() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // make sure there aren't any more active requests and the service is not null
            if (!isLoading && pointService != null) {
                isLoading = true;
                if (paging == null) {
                    // the first load call; paging is initialized here
                    paging = new Paging();
                    paging.setCount(20);
                    paging.setCurrentPage(0);
                } else {
                    // proceeding to the next page
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }
                try {
                    PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(paging);
                    pointService.getPointHistory(pointHistoryRequest);
                } catch (IncentivioException e) {
                    // Undoes the page advance: after a failure on page 0, paging goes back to null
                    // so the next call starts fresh at page 0; otherwise it steps back one page.
                    e.printStackTrace();
                    isLoading = false;
                    if (paging.getCurrentPage() == 0) {
                        paging = null;
                    } else {
                        paging.setCurrentPage(paging.getCurrentPage() - 1);
                    }
                    swipeLayout.setRefreshing(false);
                }
            }
        } else {
            // Offline, the alert's Retry goes through onRefresh, which resets paging and starts
            // again from the balance.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row reaches the item count; for example, first 5 plus 10
        // visible against a total of 15 gives 15 >= 15 and loads. An empty list also passes,
        // because 0 + 0 >= 0.
        if (!isLoading && isPointBalanceLoaded && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
            // Pages are zero-based. With 3 total pages, current page 1 gives 3 > 2, so page 2
            // loads; at current page 2, 3 > 3 is false and loading stops.
            if (paging == null || paging.getTotalPages() > (paging.getCurrentPage() + 1))
            {
                Log.d(TAG, "[OnScroll] Loading points history.");
                loadPointsHistory();
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse response) {
        if (response != null) {
            pointBalanceTextView.setText(String.valueOf(response.getConfirmedPoints()));
            pendingPointBalanceTextView.setText(String.valueOf(response.getPendingPoints()));
            if(response.getCreatedDate() != null) {
                String createdDate = response.getCreatedDate();
                // Shows characters 2 and 3 after an apostrophe, so a string that begins with a
                // four-digit year shows an apostrophe and the year's last two digits. The string
                // needs at least four characters.
                memberSinceTextView.setText(("'" + createdDate.substring(2, 4)));

            }
        }
        else
        {
            Log.d(TAG, "Error occurred while loading point balance. ");
            pointBalanceTextView.setText("0");
            pendingPointBalanceTextView.setText("0");
        }
        // Both this path and the error path go on to request the first history page, so history
        // loads even when the balance does not.
        isPointBalanceLoaded = true;
        footerView.setVisibility(View.GONE);
        loadPointsHistory();
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException error) {
        Log.d(TAG, "Error occurred while loading point balance. " + error.getErrorDescription());
        pointBalanceTextView.setText("0");
        pendingPointBalanceTextView.setText("0");
        // Token errors send the user to sign-in instead of showing a dialog. Sign-in only happens
        // if a status listener is attached.
        if (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        isPointBalanceLoaded = true;
        footerView.setVisibility(View.GONE);
        loadPointsHistory();
    }

    @Override
    public void onPointHistoryServiceSuccess(PointHistoryResponse response) {
        // A request was made before this callback, so paging is non-null here and is stepped back
        // to retry the same page later.
        if (response == null) {
            Log.d(TAG, "Empty result for point history");
            // empty result, stepping back to the last page
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            isLoading = false;
            swipeLayout.setRefreshing(false);
        } else {
            // The server's paging replaces the local object, and its total page count is what
            // onScroll checks against.
            paging = response.getPaging();
            if (response.getLoyaltyHistories() != null) {
                for(PointHistory pointHistoryObject : response.getLoyaltyHistories()) {
                    // Skips entries whose original points parse to zero and entries with status
                    // EXPIRED. Original points must be a numeric string, or parseInt throws.
                    if ((Integer.parseInt(pointHistoryObject.getOriginalPoints()) != 0) && !pointHistoryObject.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
                        // Passing each kept entry through getNonDuplicateValues keeps an entry
                        // that equals one already listed from being added twice.
                        pointHistoryList.addAll(getNonDuplicateValues(Collections.singletonList(pointHistoryObject)));
                    }
                }
            }
            adapter.notifyDataSetChanged();
            listView.requestLayout();
            footerView.setVisibility(View.GONE);
            isLoading = false;
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPointHistoryServiceError(IncentivioException error) {
        Log.d(TAG, "Error occurred while loading point history. " + error.getErrorMessage() + "|| " + error.getErrorDescription());
        // stepping back to the last page
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        footerView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        isLoading = false;
        if (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else if (error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") || error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND")) {
            Log.v(TAG, "Error:" + error.getErrorMessage() + ":" + error.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Keeps only the entries that pointHistoryList.contains does not match, so duplicates are
     * judged by PointHistory.equals. Each item costs a linear scan of the existing list, and
     * duplicates inside the input itself are not removed.
     */
    private List<PointHistory> getNonDuplicateValues(List<PointHistory> pointsList) {
        List<PointHistory> clearedPointsList = new ArrayList<PointHistory>();
        for (PointHistory points : pointsList) {
            if (!pointHistoryList.contains(points)) {
                clearedPointsList.add(points);
            }
        }
        return clearedPointsList;
    }

    /**
     * Compares each entry of the pages array, ignoring case, with the drawer's loyalty item text.
     * It stops at the first match and returns false for an empty array.
     */
    public boolean isLoyaltyCardInDrawer(){
        boolean isInDraerList = false;


        String[] items = getResources().getStringArray(R.array.pages);
        for (int i = 0; i < items.length; i++) {

            if (items[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))) {
                isInDraerList = true;
                break;
            }
        }
        return isInDraerList;

    }
}
