/*
 * Fetches the user's saved cards for a bound client and delivers them through a listener. The
 * client binds through the LocalBinder, sets a CardListListener, then calls getCardList.
 * getCardList starts CardListIntentService with no extras and returns at once. The intent service
 * answers with a local broadcast on the card-list action. The receiver registered in onCreate
 * unpacks that broadcast into a CardListResponse success or an IncentivioException error. The
 * listener is the shared state between the request and the receiver, so it must be set first and
 * remain set until the broadcast arrives.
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
import android.util.Log;

import com.ce.sdk.core.services.payment.CardListIntentService;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CardListService extends Service {

    private static final String TAG = CardListService.class.getSimpleName();
    /**
     * Assigned in onCreate around this service instance and returned from onBind.
     */
    private LocalBinder<CardListService> binder = null;
    /**
     * Checked by getCardList before any request is sent; the receiver calls it without checking.
     */
    private CardListListener cardListListener  = null;

    public CardListService() {
    }

    // broadcast receiver
    private BroadcastReceiver cardListBroadcastReceiver =
            new BroadcastReceiver() {
                // Every broadcast ends in exactly one listener call. The only success is a
                // card_list_response holding a non-null CardListResponse; every other outcome
                // becomes an error.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG,"Card List onReceive");
                    Bundle bundle = intent.getExtras();
                    if ((intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_list"))
                            && bundle != null) {

                        // check whether there is any response added
                        if(bundle.containsKey("card_list_response")){
                            // Bundle.get returns Object, so this cast throws ClassCastException
                            // inside onReceive if the sender stored another type.
                            CardListResponse cardListResponse = (CardListResponse)bundle.get("card_list_response");
                            if(cardListResponse!=null){
                                cardListListener.onGetOCardListSuccess(cardListResponse);
                            } else {
                                // Error details are read only when the response key exists but
                                // holds null. For example, is_error=true with incentivio_code but
                                // no card_list_response key falls to the later else and yields
                                // 1003, not 1004.
                                if(bundle.containsKey("is_error") && bundle.getBoolean("is_error")){
                                    if(bundle.containsKey("incentivio_code")){
                                        //this should be Incentivio exception object
                                        cardListListener.onGetCardListError(new IncentivioException(1004,bundle.getString("incentivio_code"),bundle.getString("incentivio_message")));
                                    }else{
                                        cardListListener.onGetCardListError(new IncentivioException(1003,"No CardListResponse","CardListResponse is not available"));
                                    }
                                }
                                else {
                                    cardListListener.onGetCardListError(new IncentivioException(1003,"No CardListResponse","CardListResponse is not available"));
                                }
                            }
                        }
                        // if no response found
                        else{
                            // The extras exist but carry no card_list_response key, whatever error
                            // flags they hold.
                            cardListListener.onGetCardListError(new IncentivioException(1003,"No CardListResponse","CardListResponse is not available"));
                        }
                    }
                    // if no response found
                    else{
                        // Reached when the action differs or the extras are null.
                        cardListListener.onGetCardListError(new IncentivioException(1003,"No CardListResponse","CardListResponse is not available"));
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // setup the broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cardListBroadcastReceiver, new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_list"));
    }

    @Override
    public void onDestroy() {
        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cardListBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method is used to get Card list.
     * @throws IncentivioException if the card list listener is not set
     */
    public void getCardList() throws IncentivioException {
        // Without a listener, error 1002 is thrown and no request is started.
        if(cardListListener!=null) {
            // making the service intent
            Intent getCardListIntent = new Intent(getApplicationContext(), CardListIntentService.class);
            // The intent carries no extras. The call returns immediately, and the list arrives
            // later through cardListBroadcastReceiver.
            startService(getCardListIntent);
        } else {
            throw new IncentivioException(1002,"CardListListener is null","CardListListener is no set");
        }
    }

    /**
     * Method to set CardListListener object
     * @param cardListListener listener for card list results
     */
    public void setCardListListener(CardListListener cardListListener) {
        // The receiver reads this field at delivery time, so the latest listener set gets the
        // pending result.
        this.cardListListener = cardListListener;
    }
}
