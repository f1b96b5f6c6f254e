/*
 * Shows a paged list of loyalty point transactions by asking the point service for pages of 20 and
 * appending each returned entry that has non-zero points and is not expired. onResume calls
 * onRefresh, which resets paging, list and adapter and then calls loadPointsHistory; scrolling to
 * the end of the list asks for the next page while more remain. The paging object and the
 * isLoading flag are shared by the loader, the scroll handler and both service callbacks. The
 * loader advances the page before each request, the success callback replaces paging with the
 * server's, and the error or null-response paths step the page back so the next load asks for the
 * same page again. Buttons open the messages or card screens through FragmentHostActivity, and a
 * bouncing indicator shows while rows remain below the visible ones.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchPointsAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoyaltyPunchPointsFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, PointHistoryListener {
    private PointService pointService;
    private static final String TAG = LoyaltyPunchPointsFragment.class.getSimpleName();
    private ImageView pointsImageView;
    private Button redeemButton;
    private Button SingleRedeemButton;
    private Button memberCardButton;
    private LinearLayout singleRedeemButtonLayout;
    private LinearLayout redeemAndCardButtonLayout;
    /**
     * Backs the adapter; onRefresh swaps in a new list and builds a new adapter over it instead of
     * clearing this one.
     */
    private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();
    private View noResultView;
    private LoyaltyPunchPointsAdaptor adapter;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private ImageView scrollIndicator;
    /**
     * Null means no page has been requested since the last refresh, so loadPointsHistory starts
     * again at page 0.
     */
    private Paging paging = null;
    /**
     * Blocks overlapping requests from scroll events; makeUIShowHide and the error callback both
     * reset it.
     */
    private boolean isLoading = false;

    public LoyaltyPunchPointsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered only when a service exists; otherwise loadPointsHistory never
        // sends a request.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService!=null){
            pointService.setPointHistoryListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The CARD theme uses a different layout that also has a points description text to style.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            v = inflater.inflate(R.layout.loyalty_punch_points_card, container, false);
            TextView pointDescriptionText = (TextView) v.findViewById(R.id.points_description_text);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        } else {
            v = inflater.inflate(R.layout.loyalty_punch_points, container, false);
        }

        TextView expiredDetails =v.findViewById(R.id.tv_expired_label);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), expiredDetails,TextViewUtils.TextViewTypes.LABELS);

        TextView dateTextView = (TextView) v.findViewById(R.id.date_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dateTextView, TextViewUtils.TextViewTypes.TITLE);
        dateTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        TextView descriptionTextView = (TextView) v.findViewById(R.id.description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.TITLE);
        descriptionTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        pointsImageView = (ImageView) v.findViewById(R.id.iv_punch);
        pointsImageView.setOnClickListener(this);
        scrollIndicator = (ImageView) v.findViewById(R.id.iv_scroll_indicator);
        scrollIndicator.setOnClickListener(this);

        redeemButton = (Button) v.findViewById(R.id.redeem_punch);
        redeemButton.setOnClickListener(this);
        SingleRedeemButton = (Button) v.findViewById(R.id.redeem_punch_single_button);
        SingleRedeemButton.setOnClickListener(this);
        memberCardButton = (Button) v.findViewById(R.id.memberCard_button);
        memberCardButton.setOnClickListener(this);

        CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), redeemButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewUtils.TextViewTypes.BUTTON);
        
        listView = (ListView) v.findViewById(R.id.pointList);
        listView.setOnScrollListener(this);

        // Inflated without a parent so it can serve as a list footer; onRefresh removes it from
        // the list.
        noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        singleRedeemButtonLayout = (LinearLayout) v.findViewById(R.id.linearLayout6);
        redeemAndCardButtonLayout = (LinearLayout) v.findViewById(R.id.linearLayout5);
        // Picks which button row is shown: redeem plus member card when the drawer has a loyalty
        // entry, otherwise the single redeem button.
        if (isLoyaltyCardInDrawer()) {
            singleRedeemButtonLayout.setVisibility(View.GONE);
            redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
        } else {
            singleRedeemButtonLayout.setVisibility(View.VISIBLE);
            redeemAndCardButtonLayout.setVisibility(View.GONE);
        }
        swipeLayout.setColorSchemeResources(R.color.progress_black,
                R.color.progress_gray,
                R.color.progress_black,
                R.color.progress_gray);
        return v;
    }

    @Override
    public void onRefresh() {
        // Null paging makes the next load request page 0 of 20 again.
        paging = null;
        pointHistoryList = new ArrayList<PointHistory>();
        // The adapter must exist before loadPointsHistory runs, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = new LoyaltyPunchPointsAdaptor(getActivity(),pointHistoryList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadPointsHistory();
        listView.removeFooterView(noResultView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page every time the fragment becomes visible again.
        onRefresh();
    }

    private void makeUIShowHide(boolean isGoing) {
        // The list is hidden and the spinner shown only while the current page is 0, the first
        // page after a refresh. Later pages only toggle isLoading.
        if (paging != null && paging.getCurrentPage() == 0) {
            if (isGoing) {
                listView.setVisibility(View.GONE);
                swipeLayout.setRefreshing(true);
                isLoading = true;
            } else {
                listView.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
                isLoading = false;
            }
        } else if (paging != null) {
            // For later pages only the flag changes, so the list stays visible while more rows
            // load; with null paging nothing changes.
            isLoading = isGoing;
        }
    }

    /**
     * This method is responsible to load points history for the application
     */
    private void loadPointsHistory() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && pointService != null) {
                // Example: the first call creates page 0; after it loads, the next call sets page
                // 1, and so on.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(20);
                    paging.setCurrentPage(0);
                } else {
                    // The page is advanced before the request, which is why the failure callbacks
                    // subtract one.
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }
                try {
                    PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(paging);
                    // Called after paging is set, so makeUIShowHide sees a non-null paging and
                    // sets isLoading.
                    makeUIShowHide(true);
                    pointService.getPointHistory(pointHistoryRequest);
                } catch (IncentivioException ie) {
                    ie.printStackTrace();
                    makeUIShowHide(false);
                }
            } else {
                makeUIShowHide(false);
            }
        } else {
            // Offline, no request is made; the dialog's retry button runs onRefresh through
            // customAlertDialogListener.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Fires when the last row is on screen. Example: first visible 5 plus 10 visible gives 15,
        // which meets a total of 15. An empty list gives 0 + 0 >= 0, which also counts.
        if (!isLoading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            //  Load the next page only while more pages remain
            if ((paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1)) {
                // The adapter stays null until the first onRefresh, so scroll events before
                // onResume load nothing.
                if (adapter != null) {
                    Log.d(TAG, "[OnScroll] Loading points history.");
                    loadPointsHistory();
                }
            }
        }
        scrollShowHide(visibleItemCount, totalItemCount, firstVisibleItem);
    }

    /**
     * Show or Hide based on scrolling with animation.
     *
     * @param visibleItemCount    Number of visible items
     * @param totalItemCount      Total number of items
     * @param pastVisibleItems    Index of the first visible item
     */
    private void scrollShowHide(int visibleItemCount, int totalItemCount, int pastVisibleItems) {
        // The visibility checks stop the animation from restarting on every scroll event; it runs
        // only when the indicator switches from hidden to shown.
        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
            if(scrollIndicator.getVisibility()==View.VISIBLE) {
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            if(scrollIndicator.getVisibility()==View.INVISIBLE) {
                scrollIndicator.clearAnimation();
                // Animate the scroll indicator from top to bottom of the view
                TranslateAnimation translation = new TranslateAnimation(0, 0,
                        -CommonUtils.dpToPx(80, getActivity()), 0);
                translation.setStartOffset(100);
                translation.setDuration(1000);
                translation.setFillAfter(true);
                translation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(translation);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Custom Alert Dialog Listener
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener
            = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs are ignored; RETRY reloads only when no request is running, and
            // DISMISS signs the user out.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if(!isLoading){
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // TODO : Refactor sign out in the BaseActivity and make it accessible to call it from each Activity
                        CommonUtils.forceSignOut(getActivity());
                        break;
                }
            }
        }
    };

    /**
     * SDK specific callback for point history service. This method loads the
     * point history to the screen.
     * @param response An object containing point history response data
     */

    @Override
    public void onPointHistoryServiceSuccess(PointHistoryResponse response) {
        // paging is non-null here because it was set before the request; the page is stepped back
        // so the next load asks for it again.
        if (response == null) {
            Log.d(TAG, "Empty result for point history");
            makeUIShowHide(false);
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        } else {
            // The server's paging replaces the local one, so onScroll compares against the
            // server's totalPages and current page.
            paging = response.getPaging();
            if (response.getLoyaltyHistories() != null) {
                for (PointHistory pointHistoryObject : response.getLoyaltyHistories()) {
                    //  If point is zero, remove them from listing section
                    if (Integer.parseInt(pointHistoryObject.getOriginalPoints()) != 0) {
                        if (!pointHistoryObject.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
                            // Only this entry is added, unless it is already in the list.
                            pointHistoryList.addAll(getNonDuplicateValues(Collections.singletonList(pointHistoryObject)));
                        }
                    }
                }
            }
            // Notifies the adapter that onRefresh built over this same list object, so the
            // appended rows appear.
            adapter.notifyDataSetChanged();
            listView.requestLayout();
            makeUIShowHide(false);
        }
    }

    /**
     * SDK specific callback for point history service. Any exceptions received in making call to
     * the service is notified by this callback method. Here it is used for logging and showing
     * messages to user as needed.
     */
    @Override
    public void onPointHistoryServiceError(IncentivioException error) {
        Log.d(TAG, "Error occurred while loading point history. " + error.getErrorMessage() + "|| "
                + error.getErrorDescription());
        // Null-checked because an error can arrive after a refresh has reset paging.
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        // An invalid or unauthorized token sends the user to sign in instead of showing an error
        // dialog.
        if ((error.getErrorDescription(getActivity()).equalsIgnoreCase("invalid_token"))
            || (error.getErrorDescription(getActivity())
                .equalsIgnoreCase("unauthorized"))) {

            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        } else if (error != null
            && (error.getErrorMessage().equalsIgnoreCase(
            "LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND")
            || error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND"))) {
            // A missing account or history is only logged, leaving the list empty without a
            // dialog.
            Log.v(TAG, "Error:" + error.getErrorMessage() + ":"
                + error.getErrorDescription(getActivity()));
        } else {
            // Any other error shows a generic dialog whose retry button runs onRefresh.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // The UI is restored directly rather than through makeUIShowHide, so it is reset whatever
        // the current page is.
        listView.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
        isLoading=false;
    }
    /**
     * Returns the entries of pointsList not already in pointHistoryList; for the one-item list
     * passed in, the result has zero or one entries.
     */
    private List<PointHistory> getNonDuplicateValues(List<PointHistory> pointsList){
        List<PointHistory> clearedPointsList = new ArrayList<PointHistory>();
        for (PointHistory points:pointsList){
            if(!pointHistoryList.contains(points)){
                clearedPointsList.add(points);
            }
        }
        return clearedPointsList;
    }

    @Override
    public void onClick(View v) {
        // Both redeem buttons open the messages screen with the loyalty offer flag set; only their
        // layouts differ.
        if (v == redeemButton) {
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            i.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(i);
        } else if (v == SingleRedeemButton) {
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            i.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(i);
        } else if (v == memberCardButton) {
            // Opens the loyalty card screen inside FragmentHostActivity.
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
            getActivity().startActivity(i);
        } else if (v == scrollIndicator) {
            // Posted so the selection runs after pending layout, jumping to the last row currently
            // in the adapter.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
        }else if (v == pointsImageView) {
            ((FragmentHostActivity) getActivity()).replaceFragment(new LoyaltyPunchFragment(), "Loyalty",
                    getString(R.string.title_loyalty_punches), false, true);
        }
    }

    /**
     * This method check the navigation drawer items if it has the loyalty card tab or not
     * @return true if the drawer contains the loyalty item
     */
    public boolean isLoyaltyCardInDrawer() {
        // Compares each drawer page name to the drawer's loyalty label, ignoring case;
        // onCreateView uses the result to choose the button row.
        String[] drawerItems = getResources().getStringArray(R.array.pages);
        boolean found = false;
        for (int i = 0; i < drawerItems.length; i++) {
            if (drawerItems[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))) {
                found = true;
                break;
            }
        }
        return found;
    }
}
