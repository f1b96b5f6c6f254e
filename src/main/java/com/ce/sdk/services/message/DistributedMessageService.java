/*
 * Sends distributed message requests and status updates to DistributedMessageIntentService and
 * turns the local broadcast replies into callbacks on two listeners. Each public request method
 * validates its argument and its listener, attaches the shared receiver if needed, counts the
 * request in numberOfActionsRegistered and starts the intent service with a request extra and an
 * action. The receiver picks the listener from the reply action, reports success or an
 * IncentivioException, and decrements the same counter. Request methods and receiver must
 * therefore stay in step for the receiver to be attached while replies are pending.
 */
package com.ce.sdk.services.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.message.DistributedMessageIntentService;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service. Each request increments numberOfActionsRegistered, and the first pending request
 * registers the shared receiver for both reply actions. The receiver unregisters itself once no
 * request is pending.
 */
public class DistributedMessageService extends Service {
    private final static String TAG = DistributedMessageService.class.getSimpleName();

    /**
     * Shared by both request methods and the receiver. Example: two getDistributedMessage calls
     * register the receiver on the first (0 to 1) and skip it on the second (1 to 2). The first
     * reply brings it to 1 and the receiver stays; the second brings it to 0 and the receiver
     * unregisters itself.
     */
    private int numberOfActionsRegistered = 0;

    /**
     * Set in onCreate and handed out by onBind.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Required by getDistributedMessage before a request is sent. The receiver null-checks it, so
     * clearing it while a request is pending drops that reply silently, though the counter still
     * goes down.
     */
    private DistributedMessageListener distributedMessageListener = null;

    /**
     * Same rule as above, for updateDistributedMessageStatus and status update replies.
     */
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = null;

    /**
     * Stores the listener that updateDistributedMessageStatus checks for and that status update
     * replies are delivered to.
     */
    public void setDistributedMessageUpdateStatusListener(DistributedMessageUpdateStatusListener distributedMessageListener) {
        this.distributedMessageUpdateStatusListener = distributedMessageListener;
    }

    /**
     * Requests distributed messages through the intent service.
     *
     * @param distributedMessageRequest
     */
    public void getDistributedMessage(DistributedMessageRequest distributedMessageRequest) throws IncentivioException {
        // A null request fails with code 1000 before the listener check (1002). On either failure
        // nothing is registered, counted or started.
        if (distributedMessageRequest == null) {
            throw new IncentivioException(
                    1000,
                    "distributedMessageRequest is null",
                    "distributedMessageRequest parameter should be provided.");
        }

        if (distributedMessageListener == null) {
            throw new IncentivioException(
                    1002,
                    "DistributedMessageListener is null",
                    "DistributedMessageListener is not set.");
        }

        // The receiver is registered only while no request is pending. unregisterReceiver later
        // removes every filter it holds in a single call.
        registerReplyReceiver();
        // Incremented after registerReplyReceiver so that the check there sees 0 only for the
        // first pending request.
        numberOfActionsRegistered++;

        Intent intent = new Intent(this, DistributedMessageIntentService.class);
        // The request goes under the distributed_message_request_object key and the action names
        // the operation. The receiver handles the result on the distributed_message_retrieve
        // action.
        intent.putExtra("distributed_message_request_object", distributedMessageRequest);
        intent.setAction("com.ce.sdk.core.services.messages.action.get_distributed_message");
        startService(intent);
    }

    /**
     * Mirrors getDistributedMessage for status updates, with its own listener check and request
     * key, and shares the same counter and receiver.
     */
    public void updateDistributedMessageStatus(DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest) throws IncentivioException {
        if (distributedMessageStatusUpdateRequest == null) {
            throw new IncentivioException(
                    1000,
                    "DistributedMessageStatusUpdateRequest is null",
                    "DistributedMessageStatusUpdateRequest parameter should be provided.");
        }

        if (distributedMessageUpdateStatusListener == null) {
            throw new IncentivioException(
                    1002,
                    "DistributedMessageUpdateStatusListener is null",
                    "DistributedMessageUpdateStatusListener is not set.");
        }

        // Both request kinds share one counter, so a pending get keeps the receiver attached for a
        // status reply, and the reverse.
        registerReplyReceiver();
        numberOfActionsRegistered++;

        Intent intent = new Intent(this, DistributedMessageIntentService.class);
        intent.putExtra("distributed_message_status_update_request_object", distributedMessageStatusUpdateRequest);
        intent.setAction("com.ce.sdk.core.services.messages.action.update_distributed_message_status");
        startService(intent);
    }

    /**
     * Reference to the call back listener for distributed message service
     */
    public void setDistributedMessageListener(DistributedMessageListener categoryListener) {
        this.distributedMessageListener = categoryListener;
    }

    /**
     * Adds one filter holding both reply actions, and only when nothing is pending. While the
     * counter is above zero the receiver is already attached, so a second registration is skipped.
     */
    private void registerReplyReceiver() {
        if (numberOfActionsRegistered == 0) {
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.messages.distributed_message_retrieve");
            filter.addAction("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve");
            LocalBroadcastManager.getInstance(this).registerReceiver(distributedMessageServiceBroadcastReceiver, filter);
        }
    }

    /**
     * Broadcast receiver for notifying the results of the service to the listener
     */
    private BroadcastReceiver distributedMessageServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // A reply with no extras matches neither action branch. It falls to the last else,
            // which reports to the listener for its action and decrements the counter.
            if (intent.getAction().equals("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve") && bundle != null) {
                // Within the status branch the response key wins. A non-null
                // MessageStatusUpdateResponse is success, and a null value under that key is a
                // 1003 Empty Response error.
                if (bundle.containsKey("distributed_message_status_update_response")) {
                    MessageStatusUpdateResponse distributedMessageUpdateStatusResponse = (MessageStatusUpdateResponse) bundle.get("distributed_message_status_update_response");
                    if (distributedMessageUpdateStatusResponse != null) {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusSuccess(distributedMessageUpdateStatusResponse);
                        }
                    } else {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(
                                    1003,
                                    "Empty Response",
                                    "App content response is empty."
                            ));
                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // is_error true with incentivio_code yields 1004 carrying the server's code
                    // and message; without it a generic 1003 is reported.
                    if (bundle.containsKey("incentivio_code")) {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(
                                    1004,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message")
                            ));
                        }
                    } else {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(
                                    1003,
                                    "No App Content Response",
                                    "App content Response is not available."
                            ));
                        }
                    }
                } else {
                    // Extras with neither a response key nor is_error true also report a generic
                    // 1003.
                    if (distributedMessageUpdateStatusListener != null) {
                        distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(
                                1003,
                                "No App Content Response",
                                "App content Response is not available."
                        ));
                    }
                }

                // Decremented once per status reply whatever the outcome, including when the
                // listener is null.
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.services.messages.distributed_message_retrieve") && bundle != null) {
                // The retrieve branch repeats the status branch step for step, with
                // DistributedMessageResponse and distributedMessageListener.
                if (bundle.containsKey("distributed_message_response")) {
                    DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) bundle.get("distributed_message_response");
                    if (distributedMessageResponse != null) {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceSuccess(distributedMessageResponse);
                        }
                    } else {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(
                                    1003,
                                    "Empty Response",
                                    "App content response is empty."
                            ));
                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(
                                    1004,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message")
                            ));
                        }
                    } else {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(
                                    1003,
                                    "No App Content Response",
                                    "App content Response is not available."
                            ));
                        }
                    }
                } else {
                    if (distributedMessageListener != null) {
                        distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(
                                1003,
                                "No App Content Response",
                                "App content Response is not available."
                        ));
                    }
                }

                // Counts down one reply, as in the status branch.
                numberOfActionsRegistered--;
            } else {
                // The action is compared again only to choose the listener. Any action other than
                // the status one, not just the retrieve action, goes to
                // distributedMessageListener.
                if (intent.getAction().equals("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve")) {
                    if (distributedMessageUpdateStatusListener != null) {
                        distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(
                                1003,
                                "No App Content Response",
                                "App content Response is not available."));
                    }
                } else if (distributedMessageListener != null) {
                    distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(
                            1003,
                            "No App Content Response",
                            "App content Response is not available."));
                }
                numberOfActionsRegistered--;
            }

            // Checked after every reply. Once the counter is at or below zero the receiver is
            // removed, and the next request sees 0 again and re-registers it.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedMessageServiceBroadcastReceiver);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so onBind has a binder to return.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Detaches the receiver so no reply reaches a destroyed service, whether or not requests
        // were still pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedMessageServiceBroadcastReceiver);
        super.onDestroy();
    }
}
