package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.AddOrderItemIntentService;
import com.ce.sdk.core.services.order.GetOrderItemPriceIntentService;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that sends add-item and item-price requests to intent services and passes their
 * local-broadcast results to the matching listener. Each operation has its own listener and
 * receiver, so setting one listener does not enable the other operation.
 */
public class AddOrderItemService extends Service {

    private LocalBinder<AddOrderItemService> binder = null;
    private AddOrderItemListener addOrderItemListener = null;


    /**
     * Create a {@link BroadcastReceiver} instance to listen for a broadcast
     * having action - "com.incentivio.sdk.services.order.add_item". This will be used to send response to the registered
     * {@link AddOrderItemListener}
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Add order item response broadcast received !!. " + bundle);
            // A "response" key takes precedence over "is_error", so a bundle that carries both is
            // reported as success. A bundle with "is_error" false, or with neither key, calls no
            // listener method.
            if (bundle != null) {
                // If response is contained in the intent then broadcast received was successful response.
                if (bundle.containsKey("response")) {
                    AddOrderItemResponse response = bundle.getParcelable("response");
                    // The listener is read when the broadcast arrives, so the result goes to
                    // whichever listener is set at that moment, not to the one that was set when
                    // the request was made.
                    addOrderItemListener.onOrderItemAddSuccess(response);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {
                            // Errors that carry "incentivio_code" are reported as 1004 with that
                            // code and "incentivio_message". Any other error becomes 1003 with
                            // "exception_code" and "exception".
                            addOrderItemListener.onOrderItemAddError(new IncentivioException(1004,
                                    bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        } else {
                            addOrderItemListener.onOrderItemAddError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                addOrderItemListener.onOrderItemAddError(new IncentivioException(1003, "Empty Response", "Add order item response is empty."));
            }
        }
    };

    private GetOrderItemPriceListener getOrderItemPriceListener = null;

    /**
     * Item-price results arrive on their own action, so price results and add-item results never
     * reach each other's listener. A missing bundle is reported as a 1003 "Empty Response" error.
     */
    private BroadcastReceiver getOrderItemPriceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(CreateOrderService.class.getSimpleName(), "Add order item response broadcast received. " + bundle.toString());
                // If response is contained in the intent then broadcast received was successful response.
                if (bundle.containsKey("get_order_item_price_response_object")) {
                    OrderTotal response = bundle.getParcelable("get_order_item_price_response_object");
                    getOrderItemPriceListener.onGetOrderItemPriceSuccess(response);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {
                            getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(1004,
                                    bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        } else {
                            getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(1003, "Empty Response", "Order item price response is empty."));
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<AddOrderItemService>(this);
        // Both receivers are registered here and removed in onDestroy. A result broadcast after
        // the service is destroyed reaches no listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.add_item"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getOrderItemPriceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.get_order_item_price"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Adds item to an existing order.
     *
     * @param orderId - id of the order
     * @param item    - details of the item
     * @throws IncentivioException - if {@link AddOrderItemService#addOrderItemListener} is not set before calling this method.
     */
    public void addOrderItem(String orderId, AddOrderItemRequest item) throws IncentivioException {
        // The listener is checked before startService, so no request is sent whose result could
        // not be delivered.
        if (addOrderItemListener == null) {
            throw new IncentivioException(1002, "AddOrderItemListener not available", "AddOrderItemListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), AddOrderItemIntentService.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("item", item);
        startService(intent);
    }


    /**
     * Sets a listener for success and failure events of getting the price of an order item
     *
     * @param getOrderItemPriceListener - instance of {@link GetOrderItemPriceListener}
     */
    public void setGetOrderItemPriceListener(GetOrderItemPriceListener getOrderItemPriceListener) {
        this.getOrderItemPriceListener = getOrderItemPriceListener;
    }

    /**
     * Calculates item price if one is to be added to an existing order
     *
     * @param orderId - id of the order
     * @param item    - details of the item
     * @throws IncentivioException - if {@link AddOrderItemService#getOrderItemPriceListener} is not set before calling this method.
     */
    public void getOrderItemPrice(String orderId, AddOrderItemRequest item) throws IncentivioException {
        if (getOrderItemPriceListener == null) {
            throw new IncentivioException(1002, "AddOrderItemListener not available", "AddOrderItemListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), GetOrderItemPriceIntentService.class);
        // This request uses different extra keys from addOrderItem: "get_order_id_request_object"
        // and "get_order_item_price_request_object" instead of "order_id" and "item".
        intent.putExtra("get_order_id_request_object", orderId);
        intent.putExtra("get_order_item_price_request_object", item);
        startService(intent);
    }


    /**
     * Sets a listener for success and failure events of adding item to an existing order
     *
     * @param addOrderItemListener - instance of {@link AddOrderItemListener}
     */
    public void setAddOrderItemListener(AddOrderItemListener addOrderItemListener) {
        this.addOrderItemListener = addOrderItemListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getOrderItemPriceBroadcastReceiver);

    }
}
