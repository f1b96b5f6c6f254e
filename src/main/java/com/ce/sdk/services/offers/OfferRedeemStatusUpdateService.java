package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.offers.OfferStatusUpdateIntentService;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that sets an offer's status to SAVED_USER_REDEEMED through
 * OfferStatusUpdateIntentService. A client binds, sets an OfferRedeemStatusUpdateListener, then
 * calls offerRedeemStatusUpdate. The broadcast reply goes to that listener.
 */
public class OfferRedeemStatusUpdateService extends Service {

    private static final String TAG = OfferRedeemStatusUpdateService.class.getSimpleName();

    /**
     * This is a local binder that binds with the Activity
     */
    private LocalBinder<? extends Service> binder;

    /**
     * This is the listener for the offer redeemed service.
     */
    private OfferRedeemStatusUpdateListener offerRedeemStatusUpdateListener = null;


    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so all bound clients receive the same binder wrapping
        // this service.
        binder = new LocalBinder<>(this);

    }

    /*
    The binder received by the activity returns the current Service object.
    The method is public so that the activity can invoke the functions of the service once it has bound to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        super.onDestroy();
    }



    //BroadcastReceiver for the Offer redeemed Service . Receives info from OfferStatusUpdateIntentService .
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            // The delete and save services share this action. The reply's redeem_status names the
            // request it answers, so this receiver takes only the redeem replies.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                    && "SAVED_USER_REDEEMED".equals(intent.getStringExtra("redeem_status"))) {
                OfferStatusUpdateResponse offerStatusUpdateResponse = null;
                // Missing extras mean no callback, and the receiver remains registered. An error
                // reply carries no offer_response, so it reaches the error handling.
                if (intentExtras != null) {
                    offerStatusUpdateResponse = (OfferStatusUpdateResponse) intentExtras.get("offer_response");
                    if (offerStatusUpdateResponse != null) {
                        if (offerStatusUpdateResponse == null) {
                            try {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } catch (Exception e) {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        } else {
                            // If the success callback throws, the listener gets an error callback
                            // wrapping the exception. Each path unregisters, so a request produces
                            // one outcome and the next call registers afresh.
                            try {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateSuccess(offerStatusUpdateResponse);
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                            } catch (Exception e) {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        }
                    } else {
                        // is_error together with incentivio_code gives code 1004 carrying the
                        // server's code and message. Otherwise a null response gives 1003.
                        if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                            if (intentExtras.containsKey("incentivio_code")) {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1004, intentExtras.getString("incentivio_code"), intentExtras.getString("incentivio_message")));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } else {
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003,
                                        "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }

                        } else {
                            offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003,
                                    "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }
                    }
                }
            }
        }
    };


    /**
     * This is the main function used to update the offer to redeem to the server.
     * It makes the request to the OfferStatusUpdateIntentService to update the offer to redeemed user.
     *
     * @param offerStatusUpdateRequest which contains the offer code and other data necessary for the update request to the server
     * @throws IncentivioException if the request is null or no OfferRedeemStatusUpdateListener is set
     */
    public void offerRedeemStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException {
        // Checked before registering, so a rejected call leaves no receiver registered.
        if (offerStatusUpdateRequest == null)
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        if (offerRedeemStatusUpdateListener == null)
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        // Registered before the intent service starts, so its reply cannot be missed by arriving
        // too early.
        registerAppReceiver(offerStatusUpdateServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
        // Fixed status that overwrites any value the caller put on this request object.
        offerStatusUpdateRequest.setRedeemStatus("SAVED_USER_REDEEMED");
        Intent mServiceIntent = new Intent(this, OfferStatusUpdateIntentService.class)
                .putExtra("offersRequestObject", offerStatusUpdateRequest);
        startService(mServiceIntent);
    }


    /**
     * This method is exposed so that other classes can set the current activity as their OfferRedeemStatusUpdateListener.
     *
     * @param offerRedeemStatusUpdateListener This is the listener that will receive broadcasted events from the SDK.
     */
    public void setOfferRedeemStatusUpdateListener(OfferRedeemStatusUpdateListener offerRedeemStatusUpdateListener) {
        // Replaces any previous listener. It must be set first, or offerRedeemStatusUpdate throws
        // 1002.
        this.offerRedeemStatusUpdateListener = offerRedeemStatusUpdateListener;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

}
