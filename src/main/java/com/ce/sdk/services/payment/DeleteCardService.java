/*
 * Deletes a saved card by id for a bound client and reports the outcome through a listener. The
 * client binds through the LocalBinder, sets a DeleteCardListener, then calls deleteCard.
 * deleteCard starts DeleteCardIntentService with the id as an extra and returns at once. The
 * result returns as a local broadcast on the card-delete action. The receiver registered in
 * onCreate turns that broadcast into a success or an IncentivioException error. The listener must
 * be set before deleteCard and remain set until the broadcast is handled, since both paths use it.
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

import com.ce.sdk.core.services.payment.DeleteCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteCardService extends Service {

    private static final String TAG = DeleteCardService.class.getSimpleName();
    /**
     * Assigned in onCreate around this service instance; onBind gives it to binding clients.
     */
    private LocalBinder<DeleteCardService> binder = null;
    /**
     * Required by deleteCard before sending. The receiver calls it directly, so it must stay
     * non-null until the result broadcast arrives.
     */
    private DeleteCardListener deleteCardListener;

    // broadcast receiver
    private BroadcastReceiver deleteCardBroadcastReceiver =
            new BroadcastReceiver() {
                // Each broadcast produces one callback. card_delete_response=true gives
                // onCardDeleteSuccess(true), and false gives 1003. Without that key, is_error=true
                // with incentivio_code gives 1004, and all else gives 1003.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG,"Delete Card onReceive");
                    Bundle bundle = intent.getExtras();
                    // check whether there is any response added
                    if ((intent.getAction().equals("com.ce.sdk.domain.payment.broadcast_card_delete"))
                            && bundle != null
                            && bundle.containsKey("card_delete_response")) {
                        // For example, card_delete_response=false is reported as error 1003 rather
                        // than as a success with false.
                        boolean isDeleteCardSuccess = bundle.getBoolean("card_delete_response");
                        if(isDeleteCardSuccess){
                            deleteCardListener.onCardDeleteSuccess(true);
                        } else {
                            deleteCardListener.onCardDeleteError(new IncentivioException(1003,"No Delete card Response","Delete Card Response is not available"));
                        }
                    }
                    else if(bundle.containsKey("is_error") && bundle.getBoolean("is_error")){
                        if(bundle.containsKey("incentivio_code")){
                            //this should be Incentivio exception object
                            deleteCardListener.onCardDeleteError(new IncentivioException(1004,bundle.getString("incentivio_code"),bundle.getString("incentivio_message")));
                        }else {
                            deleteCardListener.onCardDeleteError(new IncentivioException(1003,"No Delete card Response","Delete Card Response is not available"));
                        }
                    }
                    // if no response found
                    else{
                        // Covers an is_error flag that is absent or false.
                        deleteCardListener.onCardDeleteError(new IncentivioException(1003,"No Delete Card Response","Delete Card Response is not available"));
                    }
                }
            };

    public DeleteCardService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // setup the broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(deleteCardBroadcastReceiver, new IntentFilter("com.ce.sdk.domain.payment.broadcast_card_delete"));
    }

    @Override
    public void onDestroy() {
        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(deleteCardBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method is used to delete a card.
     * @param cardId id of the card to delete
     * @throws IncentivioException if the delete card listener is not set
     */
    public void deleteCard(String cardId) throws IncentivioException {
        // Without a listener, error 1002 is thrown before any request starts.
        if(deleteCardListener!=null) {
            // making the service intent
            Intent getDeleteCardIntent = new Intent(getApplicationContext(), DeleteCardIntentService.class);
            // add all required parameters
            getDeleteCardIntent.putExtra("get_delete_card_request_object", cardId);
            // Returns at once; the outcome is delivered only through deleteCardBroadcastReceiver.
            startService(getDeleteCardIntent);
        } else {
            throw new IncentivioException(1002,"DeleteCardListener is null","DeleteCardListener is no set");
        }
    }

    /**
     * Method is used to set the delete Card listener
     * @param deleteCardListener listener for delete card results
     */
    public void setDeleteCardListener(DeleteCardListener deleteCardListener) {
        // The receiver reads the field when the result arrives, so a listener swapped mid-request
        // receives that request's result.
        this.deleteCardListener = deleteCardListener;
    }
}
