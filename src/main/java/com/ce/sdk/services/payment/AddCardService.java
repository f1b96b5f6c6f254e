/*
 * Lets a bound client submit a card and hear the outcome through a listener. The client binds
 * through the LocalBinder, sets an AddCardListener, then calls addCard. addCard starts
 * AddCardIntentService with the card as an extra and returns at once. The outcome comes back as a
 * local broadcast on the card-add action. The receiver registered in onCreate turns that broadcast
 * into exactly one success or error callback. The listener field is the state shared by both
 * paths, so it must be set before addCard and stay set until the broadcast arrives.
 */
package com.ce.sdk.services.payment;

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

import com.ce.sdk.core.services.payment.AddCardIntentService;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class AddCardService extends Service {

    private static final String TAG = AddCardService.class.getSimpleName();
    /**
     * Assigned in onCreate around this service instance; onBind hands it to binding clients.
     */
    private LocalBinder<AddCardService> binder = null;
    /**
     * addCard refuses to start work while this is null. The receiver calls it directly when a
     * broadcast arrives, so it must stay non-null until then.
     */
    private AddCardListener addCardListener;

    // broadcast receiver
    private BroadcastReceiver addCardBroadcastReceiver =
            new BroadcastReceiver() {
                // Maps each broadcast to one callback. A card_add_response of true gives
                // onAddCardSuccess(true), and false gives error 1003. Without that key,
                // is_error=true with incentivio_code gives 1004, and every other case gives 1003.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG,"Add Card onReceive");
                    Bundle bundle = intent.getExtras();
                    // check whether there is any response added
                    if ((intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_add"))
                            && bundle != null
                            && bundle.containsKey("card_add_response")) {
                        // For example, a broadcast with card_add_response=false is reported as
                        // error 1003, not as a success with false.
                        boolean isAddCardSuccess = bundle.getBoolean("card_add_response");
                        if(isAddCardSuccess){
                            addCardListener.onAddCardSuccess(true);
                        } else {
                            addCardListener.onAddCardError(new IncentivioException(1003,"No Add card Response","Add Card Response is not available"));
                        }
                    }
                    else if(bundle != null && bundle.containsKey("is_error") && bundle.getBoolean("is_error")){
                        if(bundle.containsKey("incentivio_code")){
                            //this should be Incentivio exception object
                            addCardListener.onAddCardError(new IncentivioException(1004,bundle.getString("incentivio_code"),bundle.getString("incentivio_message")));
                        }else {
                            addCardListener.onAddCardError(new IncentivioException(1003,"No Add card Response","Add Card Response is not available"));
                        }
                    }
                    // if no response found
                    else{
                        // Covers null extras and an is_error flag that is absent or false.
                        addCardListener.onAddCardError(new IncentivioException(1003,"No Add Card Response","Add Card Response is not available"));
                    }
                }
            };

    public AddCardService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        binder = new LocalBinder<>(this);
        // setup the broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(addCardBroadcastReceiver, new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_add"));
    }

    @Override
    public void onDestroy() {
        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(addCardBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method is used to add a card.
     * @param creditCardDetails card to add
     * @throws IncentivioException if the add card listener is not set
     */
    public void addCard(CreditCard creditCardDetails) throws IncentivioException {
        // The listener is checked before any work starts, so a request is never sent while the
        // result has nowhere to go; otherwise error 1002 is thrown.
        if(addCardListener!=null) {
            // making the service intent
            Intent getAddCardIntent = new Intent(getApplicationContext(), AddCardIntentService.class);
            // add all required parameters
            getAddCardIntent.putExtra("get_add_card_request_object", creditCardDetails);
            // Asynchronous: the result arrives later through addCardBroadcastReceiver, not as a
            // return value.
            startService(getAddCardIntent);
        } else {
            throw new IncentivioException(1002,"AddCardListener is null","AddCardListener is no set");
        }
    }

    /**
     * Method is used to set the add Card listener
     * @param addCardListener listener for add card results
     */
    public void setAddCardListener(AddCardListener addCardListener) {
        // The receiver reads the field when the broadcast arrives, so replacing the listener
        // mid-request sends that request's result to the new one.
        this.addCardListener = addCardListener;
    }
}
