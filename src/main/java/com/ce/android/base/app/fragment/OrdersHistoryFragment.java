/*
 * Shows a paged, expandable list of the user's past orders and lets the user reorder one or open
 * an item's special instructions. getOrderHistory is the single request path: it binds
 * OrderHistoryService while none is held, and once connected asks for the next page of ten,
 * guarded by isLoading. Answers come back through onGetOrderHistorySuccess or
 * onGetOrderHistoryError, which append orders or step the page back, clear isLoading and hide the
 * footer spinner. Scrolling to the end, swipe-to-refresh, onResume, service connection and the
 * error dialog's retry button all lead back into getOrderHistory, sharing paging, isLoading and
 * orderHistoryArrayList.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.OrderHistoryItemArrayAdapter;
import com.ce.android.base.app.adapters.OrdersHistoryArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderHistoryListener;
import com.ce.sdk.services.order.OrderHistoryService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class OrdersHistoryFragment extends BaseFragment implements OrderHistoryListener {

    private final static String TAG = OrdersHistoryFragment.class.getSimpleName();

    private Activity activity = null;
    private OrdersHistoryArrayAdaptor adapter = null;
    /**
     * The adapter is built on this list, so every successful page is appended here and the list
     * grows page by page until a refresh clears it.
     */
    List<Order> orderHistoryArrayList = new ArrayList<Order>();

    private ExpandableListView orderHistoryList = null;
    /**
     * -1 means no group has been expanded yet; otherwise it holds the one group allowed to stay
     * open.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set by every failure path; the retry button of the error dialog only reloads when this is
     * true.
     */
    private boolean isGetOrderHistoryError = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private OrderHistoryService orderHistoryService = null;

    private View footerView = null;

    /**
     * Null means no page requested yet, so getOrderHistory starts at page 0 with count 10;
     * otherwise it advances currentPage before each request, and the failure paths step it back so
     * the same page is asked for again.
     */
    private Paging paging = null;
    /**
     * True from the moment a request is sent until a success or error callback arrives, so
     * scrolling and resuming cannot send a second request for the same page.
     */
    private boolean isLoading = false;

    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = new OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener() {
        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }
    };

    /**
     * Opens the instructions dialog for the tapped item, passing null as the second data argument.
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        final FragmentManager fragmentManager = getFragmentManager();
        SpecialInstrctionsFragment fragment = new SpecialInstrctionsFragment();
        fragment.setData(orderItem, null);
        fragment.show(fragmentManager, SpecialInstrctionsFragment.TAG);
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                               CustomAlertDialog.CustomAlertDialogType dialogType) {
            // CUSTOM_ERROR dialogs, such as the empty-history notice, ignore their buttons; only
            // the other dialog types can trigger a retry.
            if (dialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            } else {
                switch (event) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isGetOrderHistoryError) {
                            getOrderHistory();
                        }
                        break;

                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private final ServiceConnection orderHistoryServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // While the service was null getOrderHistory only bound it and returned, so the
            // listener is registered here and the first page requested now that the service is
            // known.
            orderHistoryService = (OrderHistoryService) ((LocalBinder) service).getService();

            if(orderHistoryService != null) {

                orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);
                getOrderHistory();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getOrderHistory call bind the service again.
            orderHistoryService = null;
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Loads the next page only when no request is pending, the list has been scrolled
            // (firstVisibleItem above 0, so a list that fits on screen never triggers it), the
            // last row is visible and more pages remain. With totalPages 3, loading continues
            // while currentPage is 0, 1 or 2 and stops once it reaches 3.
            if(!isLoading && (firstVisibleItem > 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount) &&
                    ((paging == null) || (paging.getTotalPages() > paging.getCurrentPage()))) {
                Log.d(TAG, "Loading on scroll");
                getOrderHistory();
                if (CommonUtils.isConnectionAvailable(getActivity())) {

                    if (footerView != null) {
                        // getOrderHistory may already have attached the footer, so it is only
                        // added when none is attached, avoiding a second spinner row.
                        if (orderHistoryList.getFooterViewsCount() == 0) {
                            orderHistoryList.addFooterView(footerView, null, false);
                        }
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener orderHistoryAdaptorListener = new OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener() {

        @Override
        public void onReorderButtonClicked(int position, Order order, boolean isNewOrder) {
            Log.v(TAG, "Position:" + position + "::Order:" + order);

            Intent ordersIntent = new Intent(activity, OrdersTabActivity.class);
            Bundle extras = new Bundle();

            extras.putBoolean("intent_extra_store_is_reorder", true);
            extras.putParcelable("intent_extra_store_reorder_item", order);
            // For a reorder that is not a new order, the order's discounts are replaced by an
            // empty list before it is parceled; this also changes the Order object held in
            // orderHistoryArrayList.
            if(!isNewOrder) {
                if(order != null) {
                    if(order.getOrderDiscounts() != null) {
                        order.setOrderDiscounts(new ArrayList<>(0));
                    }
                }
                extras.putBoolean("intent_extra_store_is_reorder_with_new_order", false);
            } else {
                extras.putBoolean("intent_extra_store_is_reorder_with_new_order", true);
            }
            ordersIntent.putExtras(extras);
            activity.startActivity(ordersIntent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.order_history_layout, container, false);

        orderHistoryList = (ExpandableListView) v.findViewById(R.id.expandable_order_history);

        // The CARD theme gets 10dp padding around the list and no group dividers; every other
        // theme uses a 1px divider.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            LinearLayout orderHistoryLayout = (LinearLayout) v.findViewById(R.id.order_history_layout);
            orderHistoryLayout.setPadding(CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()),
                    CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()));
            orderHistoryList.setDividerHeight(0);
        } else {
            orderHistoryList.setDividerHeight(1);
        }

        activity = getActivity();

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int dMetricsWidth = metrics.widthPixels;
        orderHistoryList.setChildDivider(ContextCompat.getDrawable(getActivity(), R.color.order_history_item_bg));
        // The expand indicator is placed using the full screen width, between 60dp and 5dp from
        // the right edge; on a 1080px screen at density 3 that is 900 to 1065.
        orderHistoryList.setIndicatorBounds(dMetricsWidth - GetPixelFromDips(60), dMetricsWidth - GetPixelFromDips(5));

        orderHistoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one order expanded: opening a different group collapses the
                // previously opened one.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    orderHistoryList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                adapter.notifyDataSetChanged();
            }

        });

        orderHistoryList.setOnScrollListener(onScrollListener);

        adapter = new OrdersHistoryArrayAdaptor(getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);
        adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
        orderHistoryList.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.order_history_layout_swipe_to_refresh);

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Inflate the loading layout that we will be adding to the footer
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        // The loading footer is attached but hidden from the start; getOrderHistory and the
        // callbacks then show, hide, add or remove it.
        footerView.setVisibility(View.GONE);
        orderHistoryList.addFooterView(footerView, null, false);

        return v;
    }

    /**
     * Converts dp to pixels with rounding to the nearest pixel; 60dp at density 2.625 gives 157.5
     * + 0.5, truncated to 158.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onGetOrderHistorySuccess(OrderHistoryResponse orderHistoryResponse) {
        Log.v(TAG, "OrderHistoryResponse:" + orderHistoryResponse);

        // The spinner is stopped and isLoading cleared first so that another page can be requested
        // after this answer.
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        if (orderHistoryResponse != null && orderHistoryResponse.getOrders() != null) {
            if(orderHistoryResponse.getOrders().size() > 0) {
                orderHistoryArrayList.addAll(orderHistoryResponse.getOrders());
            } else if((paging != null) && (paging.getCurrentPage() == 0)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.order_history_empty_message));
            }

            // The server's paging replaces the local one so the scroll check can compare against
            // its total page count; without it, the locally advanced paging is kept.
            if(orderHistoryResponse.getPaging() != null) {
                paging = orderHistoryResponse.getPaging();
            }
        } else {
            // A null response or a null order list is handled as a failure, so the dialog's retry
            // button reloads.
            isGetOrderHistoryError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

        // The footer spinner is removed after each answer, whether or not orders came back.
        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetOrderHistoryError(IncentivioException incentivioException) {
        Log.v(TAG, "onGetOrderHistoryError:" + incentivioException.getErrorMessage());
        swipeRefreshLayout.setRefreshing(false);

        isGetOrderHistoryError = true;
        isLoading = false;
        if (paging != null) {
            // Undoes the increment made before the request: if page 2 failed, currentPage becomes
            // 1 and the next call asks for page 2 again.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        Log.e(TAG, incentivioException.getErrorMessage());

        // Token and authorization failures send the user to sign-in instead of showing the retry
        // dialog.
        if(!incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") &&
                !incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        else {
            if (baseFragmentStatusListener != null)
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        }

        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");

            // Resetting paging to null makes getOrderHistory start again at page 0, and a new
            // adapter is set on the cleared list.
            paging = null;
            orderHistoryArrayList.clear();
            adapter = new OrdersHistoryArrayAdaptor(getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);
            adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
            orderHistoryList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // isLoading is forced false so the refresh request is sent even if an earlier request
            // had not yet answered.
            isLoading = false;
            getOrderHistory();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume this binds the service; later, with pages already loaded and no
        // request pending, it asks for the page after the current one.
        getOrderHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unbinding a connection that was never bound throws IllegalArgumentException, so
            // failures here are only logged.
            activity.unbindService(orderHistoryServiceConnection);
        } catch(Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void getOrderHistory() {
        // Without a connection, nothing is requested; the error flag is set so the NO_INTERNET
        // dialog's retry reloads.
        if (CommonUtils.isConnectionAvailable(getActivity())){

            if(orderHistoryService != null) {
                orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);

                if (!isLoading) {

                    isLoading = true;

                    try {
                        // The first request asks for page 0 with 10 orders; every later one moves
                        // to the next page.
                        if(paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        Log.v(TAG, "Current Page: " + Integer.toString(paging.getCurrentPage()));
                        orderHistoryService.getOrderHistory(paging);
                        // With orders already shown, progress appears as the footer spinner at the
                        // bottom; with an empty list, the pull-to-refresh spinner is shown instead
                        // and the footer is taken away.
                        if(orderHistoryArrayList.size() > 0) {
                            if (footerView != null) {
                                orderHistoryList.addFooterView(footerView, null, false);
                                footerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(true);

                            if(footerView != null) {
                                // Below KitKat a list picks up footer changes only when setAdapter
                                // runs with the footer attached, so the footer is added, the
                                // adapter set again and the footer removed; from KitKat on,
                                // removing it is enough.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    orderHistoryList.addFooterView(footerView, null, false);
                                    orderHistoryList.setAdapter(adapter);
                                    orderHistoryList.removeFooterView(footerView);
                                } else {
                                    orderHistoryList.removeFooterView(footerView);
                                }
                                footerView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (IncentivioException ioException) {
                        Log.e(TAG, ioException.getErrorMessage());
                        isLoading = false;
                        // The request failed before being sent, so the page increment made above
                        // is undone and a retry asks for the same page.
                        paging.setCurrentPage(paging.getCurrentPage() - 1);
                        isGetOrderHistoryError = true;
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            }
            else {
                // The service is not bound yet; onServiceConnected calls getOrderHistory again
                // once binding completes.
                isLoading = false;
                activity.bindService(new Intent(activity, OrderHistoryService.class), orderHistoryServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        else {
            isLoading = false;
            isGetOrderHistoryError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }
}
