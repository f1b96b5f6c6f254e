/*
 * Bound service that requests a distributed offer or updates a distributed offer's status. Both
 * operations are run by DistributedOfferIntentService and share one local broadcast receiver. The
 * receiver's filter matches both result actions, and it is registered by registerReceiverIfNeeded
 * when the first call becomes pending. Each operation has its own listener, which must be set
 * before the matching call. The receiver dispatches on the broadcast action to that listener. A
 * shared pending counter is raised by each call and lowered by each answered broadcast, and when
 * it reaches zero the receiver unregisters itself. Both request kinds count toward that single
 * total.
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

import com.ce.sdk.core.services.offers.DistributedOfferIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DistributedOfferService extends Service {
    private final static String TAG = DistributedOfferService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;
    /**
     * Pending calls of both kinds combined. Example: one get and one update give 2, and the
     * receiver stays until both results have arrived.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * Receives results of getDistributedOffer, and also the error for any broadcast the receiver
     * cannot match to an action with extras.
     */
    private DistributedOfferListener distributedOfferListener = null;
    /**
     * Receives only results carrying the status-update action.
     */
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the shared receiver so neither listener is called after the service is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferServiceBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Registers the shared receiver for both result actions unless it is already registered.
     */
    private void registerReceiverIfNeeded() {
        // The test is for exactly zero. Callers raise the counter right after this call, so
        // registration happens only on the first pending request.
        if (numberOfActionsRegistered == 0) {
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.offers.distributed_offer_retrieve");
            filter.addAction("com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve");
            LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferServiceBroadcastReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Set the listener to receive response from app {@link #getDistributedOffer} method.
     * @param distributedOfferListener {@link #getDistributedOffer} request response listener.
     */
    public void setDistributedOfferListener(DistributedOfferListener distributedOfferListener) {
        this.distributedOfferListener = distributedOfferListener;
    }

    /**
     * Set the listener to receive all response when {@link #updateDistributedOfferStatus} method
     * is called.
     * @param distributedOfferUpdateStatusListener {@link #updateDistributedOfferStatus} response
     * listener.
     */
    public void setDistributedOfferUpdateStatusListener(DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener) {
        this.distributedOfferUpdateStatusListener = distributedOfferUpdateStatusListener;
    }

    /**
     * Requests a distributed offer. The result is delivered as a DistributedOfferResponse
     * object using the DistributedOfferListener listener.
     * @param distributedOfferRequest DistributedOfferRequest parameter.
     * @throws IncentivioException If one of the parameters is null this exception will be thrown.
     */
    public void getDistributedOffer(DistributedOfferRequest distributedOfferRequest)
            throws IncentivioException {
        if (distributedOfferRequest == null) {
            throw new IncentivioException(1000, "DistributedOfferRequest is null",
                    "DistributedOfferRequest parameter should be provided.");
        }
        if (distributedOfferListener == null) {
            throw new IncentivioException(1002, "DistributedOfferListener is null",
                    "DistributedOfferListener is not set.");
        }

        // Register the receiver unless a request is already pending.
        registerReceiverIfNeeded();
        // The receiver is registered before startService so a result broadcast sent right away is
        // not missed. The receiver is registered once, with one filter matching both actions.
        ++numberOfActionsRegistered;

        // The request goes under its own extra key, and the action selects the get operation in
        // the intent service.
        Intent distributedOfferStatusIntent = new Intent(this, DistributedOfferIntentService.class);
        distributedOfferStatusIntent.putExtra("distributed_offer_request_object", distributedOfferRequest);
        distributedOfferStatusIntent.setAction("com.ce.sdk.core.services.offers.action.get_distributed_offer");
        startService(distributedOfferStatusIntent);
    }
    
    /**
     * This will perform an offer status update operation. The result will be sent 
     * back as an OfferStatusUpdateResponse object using the 
     * DistributedOfferUpdateStatusListener listener.
     * @param distributedOfferStatusUpdateRequest DistributedOfferStatusUpdateRequest object.
     * @throws IncentivioException If one of the parameters is null this exception will be thrown.
     */
    public void updateDistributedOfferStatus(DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest)
            throws IncentivioException {
        // Validated before registering or counting, so a rejected call changes no state; code 1000
        // for a missing request, 1002 for a missing listener.
        if (distributedOfferStatusUpdateRequest == null) {
            throw new IncentivioException(1000, "DistributedOfferRequest is null",
                    "DistributedOfferRequest parameter should be provided.");
        }
        if (distributedOfferUpdateStatusListener == null) {
            throw new IncentivioException(1002, "DistributedOfferUpdateStatusListener is null",
                    "DistributedOfferUpdateStatusListener is not set.");
        }

        // Register the receiver unless a request is already pending.
        registerReceiverIfNeeded();
        // Counted in the same total as get requests; the result for this call lowers it in the
        // status-update branch of the receiver.
        ++numberOfActionsRegistered;

        // Same intent service as getDistributedOffer; a different extra key and action tell the
        // two operations apart.
        Intent distributedOfferStatusIntent = new Intent(this, DistributedOfferIntentService.class);
        distributedOfferStatusIntent.putExtra("distributed_offer_status_update_request_object", distributedOfferStatusUpdateRequest);
        distributedOfferStatusIntent.setAction("com.ce.sdk.core.services.offers.action.update_distributed_offer");
        startService(distributedOfferStatusIntent);
    }

    /**
     * Local broadcast receiver.
     */
    private BroadcastReceiver distributedOfferServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast carries no extras, in which case neither action branch
            // matches.
            Bundle bundle = intent.getExtras();

            // The status-update action is tested first. Both result actions reach this receiver
            // through one filter, so the action alone decides which listener is called.
            if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve")
                    && bundle != null) {

                // The response key wins over is_error, and a present key holding null is reported
                // as code 1003 "Empty Response".
                if (bundle.containsKey("distributed_offer_status_update_response")) {
                    OfferStatusUpdateResponse homeNewsResponse = (OfferStatusUpdateResponse)
                            bundle.get("distributed_offer_status_update_response");

                    if (homeNewsResponse != null) {
                        if (distributedOfferUpdateStatusListener != null) {
                            distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusSuccess(homeNewsResponse);
                        }

                    } else {
                        if (distributedOfferUpdateStatusListener != null) {
                            distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(
                                    new IncentivioException(1003, "Empty Response", "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")
                        && bundle.getBoolean("is_error")) {
                    // Errors carrying incentivio_code become code 1004 with the broadcast's code
                    // and message; otherwise the generic 1003 is used.
                    if (bundle.containsKey("incentivio_code")) {
                        if (distributedOfferUpdateStatusListener != null) {
                            distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(
                                    new IncentivioException(1004, bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));
                        }
                    } else {
                        if (distributedOfferUpdateStatusListener != null) {
                            distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(
                                    new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                        }
                    }
                } else {
                    // No response key and no true is_error flag, which is still an answer and
                    // still lowers the count.
                    if (distributedOfferUpdateStatusListener != null) {
                        distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(
                                new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                    }
                }
                // Lowers the count for the status-update request that this broadcast answered.
                --numberOfActionsRegistered;
            } else if (intent.getAction().equals("com.ce.sdk.core.services.offers.distributed_offer_retrieve")
                    && bundle != null) {

                // Same order of checks as the status-update branch, but success and errors go to
                // the offer listener.
                if (bundle.containsKey("distributed_offer_response")) {
                    DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) bundle.get("distributed_offer_response");

                    if (distributedOfferResponse != null) {
                        if (distributedOfferListener != null) {
                            distributedOfferListener.onDistributedOfferServiceSuccess(distributedOfferResponse);
                        }

                    } else {
                        if (distributedOfferListener != null) {
                            distributedOfferListener.onDistributedOfferServiceError(
                                    new IncentivioException(1003, "Empty Response", "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")
                        && bundle.getBoolean("is_error")) {
                    // Forwards incentivio_code and incentivio_message as code 1004, or the generic
                    // 1003 when no code is present.
                    if (bundle.containsKey("incentivio_code")) {
                        if (distributedOfferListener != null) {
                            distributedOfferListener.onDistributedOfferServiceError(
                                    new IncentivioException(1004, bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));
                        }
                    } else {
                        if (distributedOfferListener != null) {
                            distributedOfferListener.onDistributedOfferServiceError(
                                    new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                        }
                    }
                } else {
                    if (distributedOfferListener != null) {
                        distributedOfferListener.onDistributedOfferServiceError(
                                new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                    }
                }
                // Lowers the count for the get request this broadcast answered.
                --numberOfActionsRegistered;
            } else {
                // An intent with an unmatched action or without extras reports 1003 to the offer
                // listener, even if it came from a status update, and does not lower the count.
                if (distributedOfferListener != null) {
                    distributedOfferListener.onDistributedOfferServiceError(
                            new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                }
            }

            // Evaluated after every broadcast, including unmatched ones, so the receiver is
            // removed as soon as no call of either kind is pending.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedOfferServiceBroadcastReceiver);
            }
        }
    };
}
