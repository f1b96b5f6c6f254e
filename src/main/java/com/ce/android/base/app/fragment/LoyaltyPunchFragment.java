/*
 * Shows the user's loyalty punch card. It fetches the confirmed point balance through the shared
 * point service, turns points into whole and half punches using the brand's punch constant, and
 * shows them as a count label and a grid of filled and partial cells. onCreate registers the
 * fragment as the balance listener, and both onResume and pull-to-refresh go through onRefresh to
 * loadPointBalance. The success or error callback then fills the views and stops the spinner
 * through makeUIShowHide. The isPointBalanceLoaded flag is false while a request is pending, which
 * keeps the retry dialog from starting a second request.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

/**
 * The one instance handles clicks, balance callbacks and swipe refreshes, so all three paths share
 * the fields below.
 */
public class LoyaltyPunchFragment extends BaseFragment implements View.OnClickListener,
        PointBalanceListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = LoyaltyPunchFragment.class.getSimpleName();
    private PointService pointService;
    private TextView pointDescriptionText;
    private TextView punchCountText, punchCount, punchCountHalf;
    private SwipeRefreshLayout swipeLayout;
    private ImageView pointsImageView;
    private RecyclerView punchGrid;
    /**
     * Points per full punch, read from the brand in onCreateView. When it is zero the grid is
     * never built and the count text is left as it was.
     */
    private int punchConstant;
    /**
     * One cell per punch: 1 for a full punch, 0 for a trailing partial one. It stays null until
     * the first non-null balance response arrives while the activity is alive.
     */
    private int[] punchCountData;
    private Button redeemButton, SingleRedeemButton;
    private Button memberCardButton;
    /**
     * True when no balance request is pending. It starts true so the first refresh and any retry
     * are allowed.
     */
    private boolean isPointBalanceLoaded = true;
    private GridLayoutManager mLayoutManager;
    private ImageView scrollIndicator;
    private LinearLayout singleRedeemButtonLayout;
    private LinearLayout redeemAndCardButtonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The listener is registered on the shared service instance here, and loadPointBalance
        // registers it again before each request.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Every resume fetches the balance again, so coming back from another screen shows a fresh
        // count.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view;
        // The CARD theme uses its own layout, and getColumnsCount checks the same theme to take
        // the card margins out of the width.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme()
                .name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.loyalty_punch_card, container, false);
        } else {
            view = inflater.inflate(R.layout.loyalty_punch, container, false);
        }

        // Read before any balance arrives, because both setUp methods divide by it.
        punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getLoyaltyPunchConstant();

        scrollIndicator = (ImageView)view.findViewById(R.id.iv_scroll_indicator);
        scrollIndicator.setOnClickListener(this);

        redeemButton = (Button)view.findViewById(R.id.redeem_punch);
        redeemButton.setOnClickListener(this);
        SingleRedeemButton = (Button)view.findViewById(R.id.redeem_punch_single_button);
        SingleRedeemButton.setOnClickListener(this);

        memberCardButton = (Button)view.findViewById(R.id.memberCard_button);
        memberCardButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(getActivity(), memberCardButton,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), redeemButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewUtils.TextViewTypes.BUTTON);

        punchGrid = (RecyclerView)view.findViewById(R.id.rv_punch);
        // The column count is worked out once, when the view is created, from the current screen
        // width.
        mLayoutManager = new GridLayoutManager(getActivity(), getColumnsCount());
        punchGrid.setLayoutManager(mLayoutManager);
        punchGrid.setOnScrollListener(mScrollListener);

        pointDescriptionText = (TextView)view.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        punchCountText = (TextView)view.findViewById(R.id.punch_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCountText,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        punchCount = (TextView)view.findViewById(R.id.punch_count);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCount,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        punchCount.setTypeface(punchCount.getTypeface(), Typeface.BOLD);

        punchCountHalf = (TextView)view.findViewById(R.id.punch_count_half);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCountHalf,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        pointsImageView = (ImageView)view.findViewById(R.id.iv_punch);
        pointsImageView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // Only one of the two button rows is shown. When the drawer lists the loyalty page, the
        // redeem plus member-card row is visible; otherwise only the single redeem button is.
        singleRedeemButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout6);
        redeemAndCardButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout5);
        if (isLoyaltyCardInDrawer()) {
            singleRedeemButtonLayout.setVisibility(View.GONE);
            redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
        } else {
            singleRedeemButtonLayout.setVisibility(View.VISIBLE);
            redeemAndCardButtonLayout.setVisibility(View.GONE);
        }

        // swipe refresh layout colours
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both redeem buttons start a new host activity with the messages fragment name and the
        // loyalty-offer flag. The member card button passes the card fragment name instead, and
        // the points image swaps in the points fragment within the current host.
        if (v == pointsImageView) {
            ((FragmentHostActivity)getActivity()).replaceFragment(new LoyaltyPunchPointsFragment(),
                    "Loyalty", getString(R.string.title_loyalty),
                    false, true);
        } else if (v == SingleRedeemButton){
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            i.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(i);
        }else if (v == redeemButton) {
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            i.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(i);
        } else if (v == memberCardButton) {
            Intent i = new Intent(getActivity(), FragmentHostActivity.class);
            i.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
            getActivity().startActivity(i);
        } else if(v == scrollIndicator){
            // Jumps the grid to its last cell, which is the partial punch when there is one.
            mLayoutManager.scrollToPosition(punchCountData.length-1);
        }
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollShowHide();
        }
    };

    /**
     * Shows the indicator only while cells remain below the visible area. For example, with 12
     * items, the first visible at position 4 and 8 children laid out, 4 + 8 >= 12, so it is
     * hidden. The visibility checks make the animation restart only when the state changes, not on
     * every scroll event.
     */
    private void scrollShowHide(){
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

        if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
            if(scrollIndicator.getVisibility() == View.VISIBLE){
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        }else{
            if(scrollIndicator.getVisibility() == View.INVISIBLE){
                scrollIndicator.clearAnimation();

                // The indicator drops from 80dp above its resting place to rest, after a 100 ms
                // delay, over one second with a bounce. Because of fillAfter it stays at the end
                // position.
                TranslateAnimation translation = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
                translation.setStartOffset(100);
                translation.setDuration(1000);
                translation.setFillAfter(true);
                translation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(translation);

                scrollIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadPointBalance() {

        // The fragment is passed as the context for the connectivity check, so it must be attached
        // here.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    // Hides the grid and shows the spinner before the request. The success and
                    // error callbacks undo this with makeUIShowHide(false).
                    makeUIShowHide(true);
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    makeUIShowHide(false);
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            }
        } else {
            // Without a connection no request is made and the spinner is stopped.
            swipeLayout.setRefreshing(false);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * isGoing true means a request is in flight. The grid visibility, the spinner and
     * isPointBalanceLoaded always change together.
     */
    private void makeUIShowHide(boolean isGoing) {

        if (isGoing) {
            punchGrid.setVisibility(View.GONE);
            swipeLayout.setRefreshing(true);
            isPointBalanceLoaded = false;
        } else {
            punchGrid.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {

        if (pointBalanceResponse != null) {
            Log.d(TAG, "PointBalanceServiceSuccess.");
            // Only confirmed points are turned into punches.
            int points = pointBalanceResponse.getConfirmedPoints();
            setUpPunchContTextView(points);
            // The count text is always updated, but the grid is rebuilt only while the activity is
            // alive, since the adapter is built with it as context.
            if(getActivity() != null && !getActivity().isFinishing()) {
                setUpPunchGridView(points);
            }
        } else {
            Log.d(TAG, "PointBalanceService response not available. ");
            // A null response shows zero punches and leaves any earlier grid in place.
            setUpPunchContTextView(0);
        }
        makeUIShowHide(false);
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException error) {

        Log.d(TAG, "PointBalanceServiceError. " + error.getErrorDescription());
        setUpPunchContTextView(0);
        // The error descriptions "invalid_token" and "unauthorized" (in any case) ask the host to
        // load sign-in when a listener is set. Any other error shows the generic error dialog.
        if ((!error.getErrorDescription().equalsIgnoreCase("invalid_token"))
                && (!error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            if (baseFragmentStatusListener != null) {

                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        }
        makeUIShowHide(false);
    }

    @Override
    public void onRefresh() {

        loadPointBalance();
    }

    /**
     * Shared by the no-internet and generic error dialogs that this fragment shows.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType dialogType) {

            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {

                switch (buttonEvent) {

                case RETRY:
                    // A retry refreshes only when no request is pending, so tapping retry during a
                    // load does not send a second request.
                    if (isPointBalanceLoaded) {
                        LoyaltyPunchFragment.this.onRefresh();
                    }
                    break;

                default:
                    break;
                }
            }
        }

    };

    /**
     * Fills the count label from a points-to-punches ratio. For example, with constant 10, 0
     * points gives "0" with the plural label, 5 gives " 1/2" with the singular label, 10 gives "1"
     * singular, 20 gives "2" plural, and 25 gives "2" plural with the half label shown. With
     * constant 0 the double ratio is NaN or infinite and matches no branch, so only the half label
     * changes.
     */
    private void setUpPunchContTextView(int points) {
        // Hidden first so that the half label appears only when the remainder branch below shows
        // it again.
        punchCountHalf.setVisibility(View.GONE);
        double punchPointCount = (double)points / (double)punchConstant;
        if (punchPointCount == 0.0) {
            // getString needs an attached fragment, so the label keeps its old text when a
            // callback arrives after detaching.
            if(isAdded()) {
                punchCountText.setText(getString(R.string.punches_count).toUpperCase());
            }
            punchCount.setText("0");
        } else if (punchPointCount == 0.5) {
            if(isAdded()) {
                punchCountText.setText(getString(R.string.punch_count).toUpperCase());
            }
            punchCount.setText(" 1/2");
        } else if (punchConstant != 0 && points == punchConstant) {
            if(isAdded()) {
                punchCountText.setText(getString(R.string.punch_count).toUpperCase());
            }
            punchCount.setText(String.valueOf(points / punchConstant));
        } else if (punchConstant != 0) {
            // Integer division drops the remainder, and any non-zero remainder counts as a half.
            // With constant 10, 21 and 29 points both show "2" plus the half label.
            if (points % punchConstant == 0) {
                if(isAdded()) {
                    punchCountText.setText(getString(R.string.punches_count).toUpperCase());
                }
                punchCount.setText(String.valueOf(points / punchConstant));
            } else {
                if(isAdded()) {
                    punchCountText.setText(getString(R.string.punches_count).toUpperCase());
                }
                punchCount.setText(String.valueOf(points / punchConstant));
                punchCountHalf.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the grid data. With constant 10, 25 points gives [1,1,0], 20 gives [1,1], and 0 gives
     * an empty array, so an empty adapter is set.
     */
    private void setUpPunchGridView(int points) {
        if (punchConstant != 0) {
            boolean isEven = false;
            if (points % punchConstant == 0) {
                isEven = true;
                punchCountData = new int[points / punchConstant];
            } else {
                punchCountData = new int[points / punchConstant + 1];
            }
            for (int i = 0; i < (points / punchConstant); i++) {
                punchCountData[i] = 1;
            }
            if (!isEven) {
                // Marks the extra cell as a partial punch. New int arrays already hold 0, so this
                // only states that intent.
                punchCountData[points / punchConstant] = 0;
            }

            LoyaltyPunchAdaptor adapter = new LoyaltyPunchAdaptor(getActivity(), punchCountData);
            // Set custom adapter to the punch grid
            punchGrid.setAdapter(adapter);
        }
    }

    /**
     * Fits fixed-width punch items into the screen width minus the side margins on both sides, and
     * for the CARD theme the card margins too. All values are pixels from getDimension. For
     * example, a width of 1080, margin 16 and item width 200 give 1048 / 200 = 5, which is reduced
     * to 4.
     */
    public int getColumnsCount() {

        int columnsCount = 1;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        int sideMargins = (int)getResources().getDimension(R.dimen.loyalty_punch_item_margin);

        int cardViewLeftRightMargins = 0;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")) {
            cardViewLeftRightMargins = 2 * ((int)getResources().getDimension(
                    R.dimen.card_view_margin));
        }

        int spaceForGridView = screenWidth - ((2 * sideMargins) + cardViewLeftRightMargins);
        int gridItemWidth = (int)getResources().getDimension(R.dimen.loyalty_punch_item_width);

        columnsCount = spaceForGridView / gridItemWidth;
        Log.d(TAG, "Columns Count. " + columnsCount);
        if (columnsCount > 1) {
            // A result of exactly 2 is kept, any result of 3 or more loses one column, and 0 or 1
            // becomes 1, so the grid always has at least one column.
            if (columnsCount == 2) {
                columnsCount = 2;
            } else {
                columnsCount -= 1;
            }
        } else {
            columnsCount = 1;
        }
        return columnsCount;
    }

    /**
     * True when any entry of the drawer pages array equals the loyalty drawer text, ignoring case.
     * The loop stops at the first match.
     */
    public boolean isLoyaltyCardInDrawer(){
        boolean result = false;

        String [] drawerItems = getResources().getStringArray(R.array.pages);

        for(int i = 0; i < drawerItems.length; i++){
            if(drawerItems[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))){
                result = true;
                break;
            }
        }

        return result;
    }

}
