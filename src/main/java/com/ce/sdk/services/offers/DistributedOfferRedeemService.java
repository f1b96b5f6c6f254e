/*
 * Lets a bound client redeem a distributed offer either by its id or by its offer code. Each
 * redeem call checks its inputs, makes sure the local broadcast receiver is listening, and then
 * starts DistributedOfferRedeemIntentService with the request and an action that names the kind of
 * redeem. Both kinds report back under one broadcast action. The receiver turns that bundle into a
 * success or error callback on the single listener. A counter of pending calls decides when the
 * receiver is registered and when it removes itself, and the listener must be set before either
 * redeem method is called.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.offers.DistributedOfferRedeemIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DistributedOfferRedeemService extends Service {
    private final static String TAG = DistributedOfferService.class.getSimpleName();
    /**
     * Created in onCreate around this instance, and onBind hands the same object to every client.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * Number of redeem calls still waiting for a result broadcast. Example: two calls raise it to
     * 2; the first result lowers it to 1 and the receiver stays, and the second lowers it to 0 and
     * the receiver unregisters itself.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * Shared by both redeem methods and read only when a broadcast arrives, so a result goes to
     * whichever listener is set at that moment, not the one set when the call was made.
     */
    private DistributedOfferRedeemListener distributedOfferRedeemListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops results from reaching the listener once the service is gone, and resets the
        // pending count together with the registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferRedeemServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * Set the listener to receive response from {@link #redeemDistributedOfferById} and
     * {@link #redeemDistributedOfferByOfferCode} methods.
     * @param distributedOfferRedeemListener Distributed offer redeem response listener.
     */
    public void setDistributedOfferRedeemListener(DistributedOfferRedeemListener distributedOfferRedeemListener) {
        this.distributedOfferRedeemListener = distributedOfferRedeemListener;
    }

    /**
     * Redeem a distributed offer by its id. The result is delivered as an
     * {@link OfferStatusUpdateResponse} to the DistributedOfferRedeemListener.
     * @param offerRedeemRequest DistributedOfferRedeemRequest parameter.
     * @throws IncentivioException If the request or the listener is null this exception will be thrown.
     */
    public void redeemDistributedOfferById(DistributedOfferRedeemRequest offerRedeemRequest) throws IncentivioException {
        // Both checks run before any registration or counter change, so a rejected call leaves the
        // receiver and count untouched: code 1000 for a missing request, 1002 for a missing
        // listener.
        if (offerRedeemRequest == null) {
            throw new IncentivioException(1000, "DistributedOfferRedeemRequest is null",
                    "DistributedOfferRedeemRequest parameter should be provided.");
        }
        if (distributedOfferRedeemListener == null) {
            throw new IncentivioException(1002, "DistributedOfferRedeemListener is null",
                    "DistributedOfferRedeemListener is not set.");
        }

        // Register the receiver for this action.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferRedeemServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_redeem"));
        }
        // Raised before startService, so the count already includes this call when its result
        // broadcast is handled.
        ++numberOfActionsRegistered;

        // The action on this intent is what marks the lookup as by id; the by-code method builds
        // the same intent with a different action.
        Intent requestCouponIntent = new Intent(this, DistributedOfferRedeemIntentService.class);
        requestCouponIntent.putExtra("distributed_offer_redeem_request_object", offerRedeemRequest);
        requestCouponIntent.setAction("com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_id");
        startService(requestCouponIntent);
    }

    /**
     * Redeem a distributed offer by its offer code. The result is delivered as an
     * {@link OfferStatusUpdateResponse} to the DistributedOfferRedeemListener.
     * @param offerRedeemRequest DistributedOfferRedeemRequest parameter.
     * @throws IncentivioException If the request or the listener is null this exception will be thrown.
     */
    public void redeemDistributedOfferByOfferCode(DistributedOfferRedeemRequest offerRedeemRequest) throws IncentivioException {
        if (offerRedeemRequest == null) {
            throw new IncentivioException(1000, "DistributedOfferRedeemRequest is null",
                    "DistributedOfferRedeemRequest parameter should be provided.");
        }
        if (distributedOfferRedeemListener == null) {
            throw new IncentivioException(1002, "DistributedOfferRedeemListener is null",
                    "DistributedOfferRedeemListener is not set.");
        }

        // Register the receiver for this action.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferRedeemServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_redeem"));
        }
        ++numberOfActionsRegistered;

        // Same intent and extra key as the by-id method; only the action below differs.
        Intent requestCouponIntent = new Intent(this, DistributedOfferRedeemIntentService.class);
        requestCouponIntent.putExtra("distributed_offer_redeem_request_object", offerRedeemRequest);
        requestCouponIntent.setAction("com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_code");
        startService(requestCouponIntent);
    }

    /**
     * Local broadcast receiver that forwards redeem results to the listener.
     */
    private BroadcastReceiver distributedOfferRedeemServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast carries no extras, which sends it to the final error branch.
            Bundle bundle = intent.getExtras();

            // Only a matching action with extras counts as the answer to a pending call and lowers
            // the count; any other intent still yields a 1003 error callback but leaves the count
            // as it is.
            if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_redeem")
                    && bundle != null) {

                // The response key is checked first, so a bundle holding both a response and
                // is_error true is reported as a success.
                if (bundle.containsKey("redeem_distributed_offer_response")) {
                    OfferStatusUpdateResponse couponResponse = (OfferStatusUpdateResponse) bundle.get("redeem_distributed_offer_response");

                    // The key can be present with a null value, which is reported as code 1003
                    // "Empty Response" rather than as success.
                    if (couponResponse != null) {
                        if (distributedOfferRedeemListener != null) {
                            distributedOfferRedeemListener.onDistributedOfferRedeemServiceSuccess(couponResponse);
                        }

                    } else {
                        if (distributedOfferRedeemListener != null) {
                            distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                                    new IncentivioException(1003, "Empty Response", "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")
                        && bundle.getBoolean("is_error")) {
                    // Errors carrying incentivio_code are forwarded as code 1004 with that code
                    // and incentivio_message; without it the generic 1003 is used.
                    if (bundle.containsKey("incentivio_code")) {
                        if (distributedOfferRedeemListener != null) {
                            distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                                    new IncentivioException(1004, bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));
                        }
                    } else {
                        if (distributedOfferRedeemListener != null) {
                            distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                                    new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                        }
                    }
                } else {
                    // Reached when there is no response key and is_error is absent or false.
                    if (distributedOfferRedeemListener != null) {
                        distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                                new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                    }
                }
                // One decrement per answered broadcast, whichever of the branches above reported
                // it.
                --numberOfActionsRegistered;
            } else {
                if (distributedOfferRedeemListener != null) {
                    distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                            new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                }
            }

            // Checked after every broadcast; the receiver is removed through the context it was
            // delivered on once no call is pending.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedOfferRedeemServiceBroadcastReceiver);
            }
        }
    };
}
