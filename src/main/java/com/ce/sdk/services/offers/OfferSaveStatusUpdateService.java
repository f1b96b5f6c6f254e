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
 * Bound service that sets an offer's status to DISTRIBUTED_SAVED through
 * OfferStatusUpdateIntentService. A client binds, sets an OfferSaveStatusUpdateListener, then
 * calls offerSaveStatusUpdate. The broadcast reply is handed to that listener.
 */
public class OfferSaveStatusUpdateService extends Service {

    private static final String TAG = OfferSaveStatusUpdateService.class.getSimpleName();

    /**
     * This is a local binder that binds with the Activity
     */
    private LocalBinder<? extends Service> binder;

    /**
     * This is the listener for the offer saved service.
     */
    private OfferSaveStatusUpdateListener offerSaveStatusUpdateListener = null;


    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every bound client shares one binder wrapping this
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



    //BroadcastReceiver for the Offer saved Service . Receives info from OfferStatusUpdateIntentService .
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            // The delete and redeem services use this same action. The reply's redeem_status names
            // the request it answers, so this receiver takes only the save replies.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                    && "DISTRIBUTED_SAVED".equals(intent.getStringExtra("redeem_status"))) {
                OfferStatusUpdateResponse offerStatusUpdateResponse = null;
                // Without extras, the broadcast is dropped and the receiver stays registered. An
                // error reply carries no offer_response key, so it is reported as an error.
                if (intentExtras != null) {
                    offerStatusUpdateResponse = (OfferStatusUpdateResponse) intentExtras.get("offer_response");
                    if (offerStatusUpdateResponse != null) {
                        if (offerStatusUpdateResponse == null) {
                            try {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } catch (Exception e) {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        } else {
                            // A success callback that throws leads to an error callback wrapping
                            // that exception. Unregistering on both paths gives one outcome per
                            // request, and a later request registers again.
                            try {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateSuccess(offerStatusUpdateResponse);
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                            } catch (Exception e) {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }
                        }
                    } else {
                        // A server error with incentivio_code yields 1004 with the server's code
                        // and message. Any other null response yields 1003.
                        if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                            if (intentExtras.containsKey("incentivio_code")) {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(1004, intentExtras.getString("incentivio_code"), intentExtras.getString("incentivio_message")));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            } else {
                                offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(1003,
                                        "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }

                        } else {
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(1003,
                                    "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }
                    }
                }
            }
        }
    };


    /**
     * This is the main function used to update the offer status to saved on the server.
     * It makes the request to the OfferStatusUpdateIntentService to update the offer to saved.
     *
     * @param offerStatusUpdateRequest which contains the offer code and other data necessary for the update request to the server
     * @throws IncentivioException if the request is null or no OfferSaveStatusUpdateListener is set
     */
    public void offerSaveStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException {
        // Both checks precede registration, so a thrown exception leaves no receiver registered.
        if (offerStatusUpdateRequest == null)
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        if (offerSaveStatusUpdateListener == null)
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        // Registered before starting the intent service, so its reply cannot come before the
        // receiver exists.
        registerAppReceiver(offerStatusUpdateServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
        // The status is set here and overwrites whatever the caller placed on the passed request.
        offerStatusUpdateRequest.setRedeemStatus("DISTRIBUTED_SAVED");
        Intent mServiceIntent = new Intent(this, OfferStatusUpdateIntentService.class)
                .putExtra("offersRequestObject", offerStatusUpdateRequest);
        startService(mServiceIntent);
    }


    /**
     * This method is exposed so that other classes can set the current activity as their OfferSaveStatusUpdateListener.
     *
     * @param offerSaveStatusUpdateListener This is the listener that will receive broadcasted events from the SDK.
     */
    public void setOfferSaveStatusUpdateListener(OfferSaveStatusUpdateListener offerSaveStatusUpdateListener) {
        // Replaces any prior listener. If none is set, offerSaveStatusUpdate throws 1002.
        this.offerSaveStatusUpdateListener = offerSaveStatusUpdateListener;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

}
