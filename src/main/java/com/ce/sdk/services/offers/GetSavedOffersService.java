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

/**
 * Bound service that fetches saved offers. A client binds, sets a SavedOffersListener, then calls
 * getSavedOffers. The outcome arrives as a broadcast and goes to that listener, after which the
 * receiver unregisters itself.
 */
public class GetSavedOffersService extends Service {

    private static final String TAG = GetSavedOffersService.class.getSimpleName();

    /**
     * This is a local binder that binds with the Activity
     */
    private LocalBinder<? extends Service> binder;

    /**
     * This is the listener for the saved offers service.
     */
    private SavedOffersListener savedOffersListener = null;


    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every client that binds gets the same binder
        // wrapping this service.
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
        savedOffersListener = null;
        super.onDestroy();
    }



    //BroadcastReceiver for the Saved Offers Service
    private BroadcastReceiver savedOffersServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_get_saved_offers")) {
                OffersResponse savedOfferResponse = null;
                // With no extras, or no offer_response key, the broadcast is ignored and the
                // receiver stays registered. An error broadcast has to carry the key with a null
                // value to reach the error branches below.
                if (intentExtras != null && intentExtras.containsKey("offer_response")) {
                    savedOfferResponse = (OffersResponse) intentExtras.get("offer_response");
                    if (savedOfferResponse != null) {

                        if (savedOfferResponse == null) {
                            try {
                                savedOffersListener.onGetSavedOffersError(new IncentivioException(1003, "Empty Response", "Saved offers response is empty"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            } catch (Exception e) {
                                savedOffersListener.onGetSavedOffersError(new IncentivioException("Error in saved offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            }
                        } else {
                            // If the success callback throws, the listener also gets an error
                            // callback wrapping that exception. Both paths unregister, so one
                            // request yields one outcome and a later request registers again.
                            try {
                                savedOffersListener.onGetSavedOffersSuccess(savedOfferResponse);
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);

                            } catch (Exception e) {
                                savedOffersListener.onGetSavedOffersError(new IncentivioException("Error in saved offers response", e));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            }
                        }
                    } else {
                        // A server error that carries incentivio_code becomes code 1004 with the
                        // server's code and message. Any other null response becomes 1003.
                        if (intentExtras.containsKey("is_error") && intentExtras.getBoolean("is_error")) {
                            if (intentExtras.containsKey("incentivio_code")) {
                                savedOffersListener.onGetSavedOffersError(new IncentivioException(1004, intentExtras.getString("incentivio_code"), intentExtras.getString("incentivio_message")));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            } else {
                                savedOffersListener.onGetSavedOffersError(new IncentivioException(1003,
                                        "No OffersSavedResponse", "OffersSavedResponse is not available"));
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            }

                        } else {
                            savedOffersListener.onGetSavedOffersError(new IncentivioException(1003,
                                    "No OffersSavedResponse", "OffersSavedResponse is not available"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                        }
                    }
                }
            }
        }
    };


    /**
     * This is the main function used to retrieve the saved offers from the server.
     * It makes the request for the saved offers to the server
     *
     * @param offersRequest the request whose offer type is set to saved before it is sent
     * @throws IncentivioException if the request is null or no SavedOffersListener is set
     */
    public void getSavedOffers(OffersRequest offersRequest) throws IncentivioException {
        // Both checks run before registering, so a rejected call leaves no receiver registered.
        if (offersRequest == null)
            throw new IncentivioException(1000, "OffersRequest is null", "OffersRequest parameter should be provided");
        if (savedOffersListener == null)
            throw new IncentivioException(1002, "SavedOffersListener is null", "SavedOffersListener is no set");
        // Registered before the intent service starts, so the reply cannot be broadcast before the
        // receiver exists.
        registerAppReceiver(savedOffersServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_saved_offers"));
        // Overwrites the offer type on the caller's own object, so callers need not set it.
        offersRequest.setOfferType(OfferStatus.SAVED.toString());
        Intent mServiceIntent = new Intent(this, OffersIntentService.class)
                .putExtra("offersRequestObject", offersRequest);
        startService(mServiceIntent);
    }


    /**
     * This method is exposed so that other classes can set the current activity as their SavedOffersListener.
     *
     * @param savedOffersListener This is the listener that will receive broadcasted events from the SDK.
     */
    public void setSavedOffersListener(SavedOffersListener savedOffersListener) {
        // Replaces any earlier listener. It must be set before getSavedOffers, which otherwise
        // throws 1002.
        this.savedOffersListener = savedOffersListener;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

}
