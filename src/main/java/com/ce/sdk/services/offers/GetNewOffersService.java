/*
 * Bound service that fetches offers with the read status, which the listener receives as new
 * offers. getNewOffers checks its input and registers a local broadcast receiver. It sets the
 * request's offer type and starts OffersIntentService with the request. A broadcast with the
 * matching action and an offer_response extra triggers a success or error callback. The receiver
 * then unregisters itself, so each registration handles one result.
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

import com.ce.sdk.core.services.offers.OffersIntentService;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GetNewOffersService extends Service {
    private final static String TAG = GetNewOffersService.class.getSimpleName();
    /**
     * Must be set before getNewOffers; the receiver calls it without a null check.
     */
    private NewOffersListener newOffersListener = null;
    /**
     * Created in onCreate and given unchanged to every client by onBind.
     */
    private LocalBinder<? extends Service> binder;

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
        // Removes the receiver when the service is destroyed before a result arrives.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newOffersServiceBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Set the listener to receive response from {@link #getNewOffers}
     * call.
     * @param newOffersListener new offers response listener.
     */
    public void setNewOffersListener(NewOffersListener newOffersListener) {
        this.newOffersListener = newOffersListener;
    }

    /**
     * Create an offers request and get a list of new offers.
     * @param offersRequest OffersRequest parameter.
     * @throws IncentivioException If one of the parameters is null this exception will be thrown.
     */
    public void getNewOffers(OffersRequest offersRequest) throws IncentivioException {

        // Input is checked before the receiver is registered, so a failed call leaves nothing
        // registered: code 1000 for a missing request, 1002 for a missing listener.
        if (offersRequest == null) {
            throw new IncentivioException(1000, "OffersRequest is null",
                    "OffersRequest parameter should be provided");
        }
        if (newOffersListener == null) {
            throw new IncentivioException(1002, "NewOffersListener is null",
                    "NewOffersListener is no set");
        }

        // Register the receiver for this action.
        LocalBroadcastManager.getInstance(this).registerReceiver(newOffersServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.offers.broadcast_read_offers"));

        // Overwrites the offer type on the caller's request object with the read status. The
        // intent below carries no action, so within this service this field is what separates the
        // query from the expired-offers one.
        offersRequest.setOfferType(OfferStatus.READ.toString());
        Intent getOffersServiceIntent = new Intent(this, OffersIntentService.class)
                .putExtra("offersRequestObject", offersRequest);
        startService(getOffersServiceIntent);
    }

    /**
     * Broadcast receiver for offers.
     */
    private BroadcastReceiver newOffersServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // A broadcast missing the action, the extras or the offer_response key produces no
            // callback and leaves the receiver registered.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_read_offers")
                    && bundle != null && bundle.containsKey("offer_response")) {
                OffersResponse response = (OffersResponse) bundle.get("offer_response");

                // A non-null response is delivered to the success callback, and the receiver is
                // then removed.
                if (response != null) {
                    try {
                        if (response == null) {
                            newOffersListener.onGetNewOffersError(new IncentivioException(1003, "Empty Response", "New offers response is empty"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                        } else {
                            newOffersListener.onGetNewOffersSuccess(response);
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                        }
                    } catch (Exception e) {
                        // Any exception raised while delivering the response, including one thrown
                        // by the listener itself, is reported through the error callback with the
                        // original as cause.
                        newOffersListener.onGetNewOffersError(new IncentivioException("Error in new offers response", e));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                    }
                } else if (bundle.containsKey("is_error")
                        && bundle.getBoolean("is_error")) {
                    // Reached only when offer_response holds null. A broadcast incentivio_code
                    // becomes code 1004 with its message, and otherwise the generic 1003 is used.
                    if (bundle.containsKey("incentivio_code")) {
                        newOffersListener.onGetNewOffersError(
                                new IncentivioException(1004, bundle.getString("incentivio_code"),
                                        bundle.getString("incentivio_message")));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                    } else {
                        newOffersListener.onGetNewOffersError(new IncentivioException(1003, "No OffersNewResponse", "OffersNewResponse is not available"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                    }
                } else {
                    // The remaining case is reported as 1003, and the receiver unregisters here as
                    // in every branch.
                    newOffersListener.onGetNewOffersError(new IncentivioException(1003, "No OffersNewResponse", "OffersNewResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(newOffersServiceBroadcastReceiver);
                }
            }
        }
    };
}
