/*
 * Runs two asynchronous payment steps for a bound client: initialising a payment order, then
 * paying for it. Each request method validates its arguments and listener, then starts an intent
 * service and returns at once. The result comes back as a local broadcast on that step's own
 * action, picked up by a receiver registered in onCreate and removed in onDestroy. makePayment
 * chooses between the signed-in and guest intent services by whether SDKContext holds an access
 * token. The two listener fields are the state shared between the request methods and the
 * receivers, so each must be set before its request and kept until its broadcast is handled.
 */
package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.payment.InitPaymentIntentService;
import com.ce.sdk.core.services.payment.MakeGuestPaymentIntentService;
import com.ce.sdk.core.services.payment.MakePaymentIntentService;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service class is used to perform payment activities.
 */
public class PaymentService extends Service {

    /**
     * Assigned in onCreate around this service instance and returned from onBind.
     */
    private LocalBinder<PaymentService> binder = null;
    // listeners
    private InitPaymentListener initPaymentListener = null;
    /**
     * Each listener is checked by its request method before work starts, and read by its receiver
     * when the broadcast arrives.
     */
    private MakePaymentListener makePaymentListener = null;

    /**
     * Constructor
     */
    public PaymentService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);

        // setup the broadcast receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(initPaymentOrderServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.payment.init_payment_order"));
        // Both receivers are registered in onCreate, which Android runs before onBind, so a bound
        // client cannot issue a request before they listen.
        LocalBroadcastManager.getInstance(this).registerReceiver(makePaymentOrderServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.services.payment.make_payment"));
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed before super.onDestroy, so neither listener is called after
        // the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initPaymentOrderServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(makePaymentOrderServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method is used to initialize a payment order.
     *
     * @param initPaymentRequestObject contains the order details
     * @throws IncentivioException if the request is null or the listener is not set
     */
    public void initPaymentOrder(InitPaymentRequest initPaymentRequestObject) throws IncentivioException {

        // The argument is checked before the listener, so a call with both missing reports 1000,
        // not 1002.
        if (initPaymentRequestObject == null)
            throw new IncentivioException(1000, "InitPaymentRequest is null", "InitPaymentRequest parameter should be provided.");

        if (initPaymentListener == null)
            throw new IncentivioException(1002, "InitPaymentListener is null", "InitPaymentListener is not set.");

        Intent initPaymentServiceIntent = new Intent(this, InitPaymentIntentService.class);
        // This putExtra overload compiles only because InitPaymentRequest is Serializable or
        // Parcelable.
        initPaymentServiceIntent.putExtra("init_payment_order_request_object", initPaymentRequestObject);
        // Asynchronous: the result arrives later through initPaymentOrderServiceBroadcastReceiver.
        startService(initPaymentServiceIntent);

    }

    /**
     * The receiver reads this field at delivery time, so the listener set last receives a pending
     * result.
     */
    public void setInitPaymentListener(InitPaymentListener initPaymentListener) {
        this.initPaymentListener = initPaymentListener;
    }

    /**
     * Method is used to make payment for an order.
     *
     * @param makePaymentRequestObject request
     * @param orderId                  orderId
     * @throws IncentivioException if a parameter is null or the listener is not set
     */
    public void makePayment(MakePaymentRequest makePaymentRequestObject, String orderId) throws IncentivioException {
        // Checks run in order: request (1000), order id (1000), listener (1002). For example, a
        // null request with no listener reports the request error.
        if (makePaymentRequestObject == null) {
            throw new IncentivioException(1000, "MakePaymentRequest is null", "MakePaymentRequest parameter should be provided.");
        }
        if (orderId == null) {
            throw new IncentivioException(1000, "Order ID is null", "Order ID parameter should be provided.");
        }
        if (makePaymentListener == null) {
            throw new IncentivioException(1002, "MakePaymentListener is null", "MakePaymentListener is not set.");
        }
        // check for the user mode
        if (SDKContext.getContextInstance().getAccessToken() != null) {
            // making the service intent
            Intent makePaymentServiceIntent = new Intent(this, MakePaymentIntentService.class);
            // Reached when SDKContext has an access token. The order goes to
            // MakePaymentIntentService with the same two extras the guest path uses.
            makePaymentServiceIntent.putExtra("make_order_payment_request_object", makePaymentRequestObject);
            makePaymentServiceIntent.putExtra("make_order_payment_extra_order_id", orderId);
            startService(makePaymentServiceIntent);
        } else {
            // no access token, so pay as a guest
            // making the service intent
            Intent makeGuestPaymentServiceIntent = new Intent(this, MakeGuestPaymentIntentService.class);
            // No access token, so MakeGuestPaymentIntentService receives identical extras under
            // identical keys; only the target service differs.
            makeGuestPaymentServiceIntent.putExtra("make_order_payment_request_object", makePaymentRequestObject);
            makeGuestPaymentServiceIntent.putExtra("make_order_payment_extra_order_id", orderId);
            // Either path returns at once and reports back through
            // makePaymentOrderServiceBroadcastReceiver.
            startService(makeGuestPaymentServiceIntent);
        }

    }

    /**
     * Read by makePaymentOrderServiceBroadcastReceiver when a result arrives, not when the request
     * is made.
     */
    public void setMakePaymentListener(MakePaymentListener makePaymentListener) {
        this.makePaymentListener = makePaymentListener;
    }

    /**
     * A non-null InitPaymentResponse goes to onInitPaymentServiceSuccess, which is skipped if the
     * listener is null. A null response with is_error=true gives 1004 or 1003. A null response
     * without is_error gives no callback at all.
     */
    private BroadcastReceiver initPaymentOrderServiceBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if ((intent.getAction().equals("com.incentivio.sdk.core.payment.init_payment_order"))
                            && bundle != null
                            && bundle.containsKey("init_payment_order_response_object")) {
                        // Bundle.get returns Object; the cast throws ClassCastException inside
                        // onReceive if another type was stored.
                        InitPaymentResponse initPaymentResponseObject = (InitPaymentResponse) bundle.get("init_payment_order_response_object");
                        if (initPaymentResponseObject != null) {
                            if (initPaymentListener != null)
                                initPaymentListener.onInitPaymentServiceSuccess(initPaymentResponseObject);
                        } else {
                            // check whether there is any exceptions
                            if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    //this should be Incentivio exception object
                                    initPaymentListener.onInitPaymentServiceError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                                } else {
                                    // Without incentivio_code, the exception takes the broadcast's
                                    // exception_code and exception strings, each null if absent.
                                    initPaymentListener.onInitPaymentServiceError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                                }
                            }
                        }
                    } else {
                        // Reached when the action differs, the extras are null or the response key
                        // is missing. For example, is_error=true with incentivio_code but no
                        // response key still yields 1003 "Empty Response".
                        initPaymentListener.onInitPaymentServiceError(new IncentivioException(1003, "Empty Response", "Init payment response is empty."));
                    }

                }
            };

    /**
     * Unlike the init receiver, the error flag is checked first. A broadcast with is_error=true
     * and a valid response reports an error. Null extras or another action produce no callback.
     */
    private BroadcastReceiver makePaymentOrderServiceBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    if ((intent.getAction().equals("com.incentivio.sdk.services.payment.make_payment"))
                            && bundle != null) {
                        if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                            if (bundle.containsKey("incentivio_code")) {
                                //this should be Incentivio exception object
                                makePaymentListener.onMakePaymentServiceError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                            } else {
                                makePaymentListener.onMakePaymentServiceError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                            }
                        } else if (bundle.containsKey("make_order_payment_response_object")) {
                            // The cast throws ClassCastException in onReceive if the stored value
                            // is not a MakePaymentResponse.
                            MakePaymentResponse makePaymentOrderResponseObject = (MakePaymentResponse) bundle.get("make_order_payment_response_object");
                            if (makePaymentOrderResponseObject != null) {
                                if (makePaymentListener != null)
                                    makePaymentListener.onMakePaymentServiceSuccess(makePaymentOrderResponseObject);
                            } else {
                                // The response key is present but holds null, so it is reported as
                                // an empty response.
                                makePaymentListener.onMakePaymentServiceError(new IncentivioException(1003, "Empty Response", "Make payment response is empty."));
                            }
                        } else {
                            makePaymentListener.onMakePaymentServiceError(new IncentivioException(1003, "Empty Response", "Make payment response is empty."));
                        }
                    }
                }
            };
}
