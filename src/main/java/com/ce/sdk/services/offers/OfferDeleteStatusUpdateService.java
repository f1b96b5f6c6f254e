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
 * Bound service that sets an offer's status to DELETED through OfferStatusUpdateIntentService. A
 * client binds, sets an OfferDeleteStatusUpdateListener, then calls offerDeleteStatusUpdate. The
 * reply comes back as a broadcast and is passed to that listener.
 */
public class OfferDeleteStatusUpdateService extends Service {

    private static final String TAG = OfferDeleteStatusUpdateService.class.getSimpleName();

    /**
     * This is a local binder that binds with the Activity
     */
    private LocalBinder<? extends Service> binder;

    /**
     * This is the listener for the offer deleted service.
     */
    private OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener = null;


    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so all bound clients share one binder wrapping this
        // service.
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



    //BroadcastReceiver for the Offer deleted Service . Receives info from OfferStatusUpdateIntentService .
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            // The redeem and save services listen for this same action. The reply's redeem_status
            // names the request it answers, so this receiver takes only the delete replies.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                    && "DELETED".equals(intent.getStringExtra("redeem_status"))) {
                OfferStatusUpdateResponse offerStatusUpdateResponse = null;
                // With no extras, nothing is reported and the receiver stays registered. An error
                // reply carries no offer_response key, so it reaches the error branches.
                if (intentExtras != null) {
                    offerStatusUpdateResponse = (OfferStatusUpdateResponse) intentExtras.get("offer_response");
                    if (offerStatusUpdateResponse != null) {
                        if (offerStatusUpdateResponse == null) {
                            try {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } catch (Exception e) {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        } else {
                            // A success callback that throws is turned into an error callback with
                            // that exception as cause. Unregistering on every path limits each
                            // request to one outcome.
                            try {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateSuccess(offerStatusUpdateResponse);
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                            } catch (Exception e) {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        }
                    } else {
                        // A server error that carries incentivio_code maps to 1004 with the
                        // server's code and message. Every other null response maps to 1003.
                        if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                            if (intentExtras.containsKey("incentivio_code")) {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1004, intentExtras.getString("incentivio_code"), intentExtras.getString("incentivio_message")));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } else {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003,
                                        "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }

                        } else {
                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003,
                                    "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }
                    }
                }
            }
        }
    };


    /**
     * This is the main function used to update the offer status to deleted on the server.
     * It makes the request to the OfferStatusUpdateIntentService to update the offer to deleted
     *
     * @param offerStatusUpdateRequest which contains the offer code and other data necessary for the update request to the server
     * @throws IncentivioException if the request is null or no OfferDeleteStatusUpdateListener is set
     */
    public void offerDeleteStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException {
        // Validation happens before registration, so a thrown exception leaves no receiver behind.
        if (offerStatusUpdateRequest == null)
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        if (offerDeleteStatusUpdateListener == null)
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        // Registered before the intent service is started, so the reply cannot arrive with nothing
        // listening.
        registerAppReceiver(offerStatusUpdateServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
        // The status is fixed here and overwrites whatever the caller set on the passed request.
        offerStatusUpdateRequest.setRedeemStatus("DELETED");
        Intent mServiceIntent = new Intent(this, OfferStatusUpdateIntentService.class)
                .putExtra("offersRequestObject", offerStatusUpdateRequest);
        startService(mServiceIntent);
    }


    /**
     * This method is exposed so that other classes can set the current activity as their OfferDeleteStatusUpdateListener.
     *
     * @param offerDeleteStatusUpdateListener This is the listener that will receive broadcasted events from the SDK.
     */
    public void setOfferDeleteStatusUpdateListener(OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener) {
        // Replaces any earlier listener. Without one, offerDeleteStatusUpdate throws 1002.
        this.offerDeleteStatusUpdateListener = offerDeleteStatusUpdateListener;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

}
