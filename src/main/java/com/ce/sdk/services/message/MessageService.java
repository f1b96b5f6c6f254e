/*
 * Starts MessagesIntentService for new messages, read messages, message details and message status
 * changes, and routes the broadcast replies to four listeners through one receiver. Each request
 * that waits for a reply adds its action's filter to the receiver once, tracked in
 * registeredActions, and bumps numberOfActionsRegistered. The receiver picks a listener from the
 * reply action and lowers the counter on success or error. When no reply is pending it unregisters
 * and empties registeredActions, so later requests register their filters again. onDestroy
 * performs the same teardown.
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
import android.util.Log;

import com.ce.sdk.core.services.message.MessagesIntentService;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashSet;
import java.util.Set;

public class MessageService extends Service {

    private final static String TAG = MessageService.class.getSimpleName();

    /**
     * Set in onCreate and returned by onBind.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * The receiver and reportError call these listeners without null checks, so each must be set
     * before a reply for its action arrives. Three request methods enforce this; getMessageDetails
     * does not.
     */
    private NewMessageRetrieveListener newMessagesListener = null;
    private ReadMessageRetrieveListener readMessagesListener = null;
    private MessageStatusUpdateListener messageStatusListener = null;
    private MessageDetailRetrieveListener messageDetailRetrieveListener = null;
    /**
     * Pending replies. It goes up when a request registers the receiver. It goes down when a
     * non-null success response or an error reply is handled, so an empty response leaves the
     * receiver registered.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * Holds the actions whose filter is attached to messageReceiver. Set.add returns false for an
     * action already present, so repeated requests for the same action do not add another filter.
     * The set is emptied whenever the receiver is unregistered.
     */
    private final Set<String> registeredActions = new HashSet<String>();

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
        // Removes every filter at once and clears the set, so the set never lists an action the
        // receiver no longer has.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        registeredActions.clear();
        super.onDestroy();
    }

    public void loadNewMessages(MessageRequest messageRequest) throws IncentivioException {
        // Validation order: a null request gives 1000 and a missing listener gives 1002. Either
        // way nothing is registered or started.
        if (messageRequest == null) {
            throw new IncentivioException(
                    1000,
                    "MessageRequest is null",
                    "MessageRequest parameter should be provided");
        }

        if (newMessagesListener == null) {
            throw new IncentivioException(
                    1002,
                    "MessageRetrieveListner is null",
                    "MessageRetrieveListner is no set");
        }

        if (registeredActions.add("com.incentivio.sdk.core.messages.new")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.new"));
        }
        // Counted even when the filter was already present, since every call expects its own
        // reply.
        numberOfActionsRegistered++;

        // The request goes under the messages key. The messages.new action selects the operation,
        // and the reply is handled on the com.incentivio.sdk.core.messages.new action.
        Intent intent = new Intent(this, MessagesIntentService.class).putExtra("messages", messageRequest);
        intent.setAction("messages.new");
        startService(intent);
    }

    public void updateMessageStatus(String userId, String merchantId, MessageStatusRequest messageStatusRequest, String action) throws IncentivioException {
        // userId may be null, but action is dereferenced below, so it must not be.
        if (merchantId == null || messageStatusRequest == null) {
            throw new IncentivioException(
                    1000,
                    "merchantId or messageId params should not be empty",
                    "MessageRequest parameter should be provided");
        }

        if (messageStatusListener == null) {
            throw new IncentivioException(
                    1002,
                    "statusListner is null",
                    "MessageRetrieveListner is no set");
        }

        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.putExtra("message.id", messageStatusRequest);
        intent.putExtra("message.merchant.id", merchantId);
        intent.putExtra("user.id", userId);
        // Only the messages.mark.delete action (in any case) attaches the status filter and counts
        // a pending reply. Any other action is started without either, so the receiver neither
        // waits for it nor is kept alive by it.
        if(action.equalsIgnoreCase("messages.mark.delete")){
            if (registeredActions.add("com.incentivio.sdk.core.messages.status")) {
                LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.status"));
            }
            numberOfActionsRegistered++;
        }
        // The caller's action string is passed through unchanged to pick the intent service
        // operation.
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Performs no argument or listener checks, unlike the other request methods. The id is sent as
     * a String under message.id, the same key updateMessageStatus uses for a MessageStatusRequest.
     */
    public void getMessageDetails(String msgId) throws IncentivioException {

        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.putExtra("message.id", msgId);

        if (registeredActions.add("com.incentivio.sdk.core.messages.details")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.details"));
        }
        // Counted like the other requests; the reply on the details action decrements it.
        numberOfActionsRegistered++;

        intent.setAction("messages.details");
        startService(intent);

    }

    /**
     * Same steps as loadNewMessages, using the read action and readMessagesListener.
     */
    public void loadReadMessages(MessageRequest messageRequest) throws IncentivioException {
        if (messageRequest == null) {
            throw new IncentivioException(
                    1000,
                    "MessageRequest is null",
                    "MessageRequest parameter should be provided");
        }

        if (readMessagesListener == null) {
            throw new IncentivioException(
                    1002,
                    "MessageRetrieveListner is null",
                    "MessageRetrieveListner is no set");
        }

        if (registeredActions.add("com.incentivio.sdk.core.messages.read")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.read"));
        }
        numberOfActionsRegistered++;

        Intent intent = new Intent(this, MessagesIntentService.class).putExtra("messages", messageRequest);
        intent.setAction("messages.read");
        startService(intent);
    }

    /**
     * The setters only store the reference; they neither register nor unregister anything.
     */
    public void setNewMessagesListener(NewMessageRetrieveListener messageListener) {
        this.newMessagesListener = messageListener;
    }

    public void setReadMessagesListener(ReadMessageRetrieveListener readMessagesListener) {
        this.readMessagesListener = readMessagesListener;
    }

    public void setMessageDetailRetrieveListener(MessageDetailRetrieveListener messageDetailRetrieveListener) {
        this.messageDetailRetrieveListener = messageDetailRetrieveListener;
    }

    public void setMessageStatusListener(MessageStatusUpdateListener messageStatusListener) {
        this.messageStatusListener = messageStatusListener;
    }


    /**
     * Hands an error reply to the listener of the request that it answers. The status listener has
     * no error callback, so a failed status update is not reported.
     */
    private void reportError(String action, IncentivioException incentivioException) {
        // Actions are matched ignoring case. The status action and any unknown action match no
        // branch, so the error is dropped while the caller still decrements the counter.
        if (action.equalsIgnoreCase("com.incentivio.sdk.core.messages.new")) {
            newMessagesListener.onErrorNewMessagesLoading(incentivioException);
        } else if (action.equalsIgnoreCase("com.incentivio.sdk.core.messages.details")) {
            messageDetailRetrieveListener.onMessageDetailError(incentivioException);
        } else if (action.equalsIgnoreCase("com.incentivio.sdk.core.messages.read")) {
            readMessagesListener.onErrorReadMessagesLoading(incentivioException);
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // A broadcast without extras is ignored entirely: there is no callback and no change
            // to the counter or registration.
            if (b != null) {
                // Success replies are dispatched by action. A null response reports an error,
                // except for status replies, which then produce no callback at all. The counter is
                // decremented on success and on an error reply, not on a null response.
                if (b.containsKey("response")) {
                    // The payload under response is cast to the type that matches the action.
                    if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.new")) {
                        MessageResponse response = (MessageResponse) b.get("response");

                        if (response == null) {
                            newMessagesListener.onErrorNewMessagesLoading(new IncentivioException(
                                    1003,
                                    "Empty Response",
                                    "Sign in response is empty"
                            ));
                        } else {
                            newMessagesListener.onSuccessNewMessages(response);
                            // Example: with one new and one read request pending, the counter is
                            // 2. The new success brings it to 1 and the receiver stays; the read
                            // success brings it to 0 and the receiver unregisters.
                            numberOfActionsRegistered--;
                        }

                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.details")) {
                        MessageDetailResponse response = (MessageDetailResponse) b.get("response");

                        if (response == null) {
                            messageDetailRetrieveListener.onMessageDetailError(new IncentivioException(
                                    1003,
                                    "Empty Response",
                                    "Sign in response is empty"
                            ));
                        } else {
                            messageDetailRetrieveListener.onMessageDetailSuccess(response);
                            numberOfActionsRegistered--;
                        }

                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.status")) {
                        MessageStatusUpdateResponse messageStatusUpdateResponse = (MessageStatusUpdateResponse) b.get("response");
                        if (messageStatusUpdateResponse != null) {
                            messageStatusListener.onSuccessStatusUpdate(messageStatusUpdateResponse);
                            numberOfActionsRegistered--;
                        }

                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.read")) {
                        MessageResponse response = (MessageResponse) b.get("response");
                        if (response == null) {
                            readMessagesListener.onErrorReadMessagesLoading(new IncentivioException(
                                    1003,
                                    "Empty Response",
                                    "Sign in response is empty"
                            ));
                        } else {
                            readMessagesListener.onSuccessReadMessages(response);
                            numberOfActionsRegistered--;
                        }
                    }
                } else if (b.containsKey("is_error") && b.getBoolean("is_error")) {
                    // is_error true with incentivio_code becomes 1004 with the server's code and
                    // message. Without it a generic 1003 is reported, and both paths decrement.
                    if (b.containsKey("incentivio_code")) {
                        reportError(intent.getAction(), new IncentivioException(
                                1004,
                                b.getString("incentivio_code"),
                                b.getString("incentivio_message")
                        ));
                        numberOfActionsRegistered--;
                    } else {
                        reportError(intent.getAction(), new IncentivioException(
                                1003,
                                "No SignInResponse",
                                "SignInResponse is not available"
                        ));
                        numberOfActionsRegistered--;
                    }
                } else {
                    // Extras with neither response nor is_error true are treated as an error for
                    // the reply's action.
                    reportError(intent.getAction(), new IncentivioException(
                            1003,
                            "No SignInResponse",
                            "SignInResponse is not available"
                    ));
                    numberOfActionsRegistered--;
                }

                // Unregister only once every pending request has been answered
                if (numberOfActionsRegistered <= 0) {
                    Log.v(TAG, "Number of registers:" + numberOfActionsRegistered);
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
                    // Cleared together with unregistering so the next request sees add return true
                    // and attaches its filter again.
                    registeredActions.clear();
                }
            }
        }
    };
}
