/*
 * Fetches a group and its child elements for a bound client, from the local database or by
 * starting GroupIntentService, and reports each result to one listener. The client binds through
 * the LocalBinder, sets the listener, then makes requests. Setting the listener stamps a request
 * identifier that goes out with each network request and is checked when the local broadcast comes
 * back. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.ce.sdk.services.mobilelist;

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

import com.ce.sdk.core.services.mobilelist.GroupIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * A Service class for fetching groups and its child elements. Elements can be category or group.
 *
 */
public class GroupRetrievalService extends Service {

    private GroupRetrievalListener groupRetrievalListener = null;
    private LocalBinder<GroupRetrievalService> binder = null;
    /**
     * Taken from the clock whenever the listener is set, so a success broadcast carrying an
     * identifier from before the last listener change is ignored.
     */
    private long requestIdentifier;


    /**
     * Only success broadcasts are matched against the request identifier. Error broadcasts, and a
     * broadcast with no extras, reach the current listener whichever request they came from.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if(extras.containsKey("response")) {
                    // The response is read and logged before the identifier check, so every group
                    // response broadcast is logged, even those later ignored.
                    GroupResponse groupResponse = extras.getParcelable("response");
                    Log.d(GroupRetrievalService.class.getSimpleName(),"Group response broadcast received. [" +groupResponse.getGroupId() +"]");
                    //intent output
                    if(extras.containsKey("request_identifier")){
                        long requestIdentifier = extras.getLong("request_identifier");
                        if(requestIdentifier == GroupRetrievalService.this.requestIdentifier){//response identification
                            GroupRetrievalService.this.groupRetrievalListener.onSuccess(groupResponse);
                        }
                    }
                } else if(extras.containsKey("is_error") && extras.getBoolean("is_error")){
                    // Code 1004 carries the server-supplied incentivio code and message. Without
                    // one, code 1003 carries the exception code and text instead.
                    if(extras.containsKey("incentivio_code")){
                        GroupRetrievalService.this.groupRetrievalListener.onError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    }else{
                        GroupRetrievalService.this.groupRetrievalListener.onError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            } else {
                GroupRetrievalService.this.groupRetrievalListener.onError(new IncentivioException(1003,"Empty Response", "Group response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GroupRetrievalService>(this);
        // Only broadcasts with this action sent through the same LocalBroadcastManager reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.mobilelist.broadcast_group"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void setGroupRetrievalListener(GroupRetrievalListener groupRetrievalListener) {
        // Replaces any earlier listener, and the new identifier makes replies to requests made
        // before this call no longer match.
        this.requestIdentifier = System.currentTimeMillis();
        this.groupRetrievalListener = groupRetrievalListener;
    }

    /**
     * A cache hit is delivered at once, and is dropped if no listener is set. A miss falls back to
     * a network request for this group ID with child elements included. That request throws if no
     * listener is set or groupId is null, and storeId is not passed on.
     */
    public void getCachedGroupDetailsWithOptions(String storeId, String groupId) throws IncentivioException {
        GroupResponse groupResponse = DatabaseHelper.getDbHelper(getApplicationContext()).getGroupResponse(storeId, groupId, true);
        if (groupResponse != null) {
            if (groupRetrievalListener != null) {
                groupRetrievalListener.onSuccess(groupResponse);
            }
        } else {
            getGroupDetails(groupId, true);
        }
    }

    /**
     * Same cache-then-network path as above, using the two-argument database lookup.
     */
    public void getCachedGroupDetails(String storeId, String groupId) throws IncentivioException {
        GroupResponse groupResponse = DatabaseHelper.getDbHelper(getApplicationContext()).getGroupResponse(storeId, groupId);
        if (groupResponse != null) {
            if (groupRetrievalListener != null) {
                groupRetrievalListener.onSuccess(groupResponse);
            }
        } else {
            getGroupDetails(groupId, true);
        }
    }

    /**
     * Get the group details and its child elements for the passed group ID. This method will call the group API via network.
     * @param groupId the request is passed to this ID
     */
    public void getGroupDetails(String groupId) throws IncentivioException{
        getGroupDetails(groupId,true);
    }

    /**
     * Get the group details and its child elements for the passed group ID. This method will call the group API via network.
     * @param groupId the request is passed to this ID
     * @param includeChildElements indicates whether to include child elements or not
     */
    public void getGroupDetails(String groupId,boolean includeChildElements) throws IncentivioException{
        // The listener is checked first, so a call with no listener and a null groupId throws
        // 1002, not 1000.
        if(groupRetrievalListener == null){
            throw new IncentivioException(1002,"GroupRetrievalListener not available", "GroupRetrievalListener is not set");
        }
        if(groupId == null){
            throw new IncentivioException(1000,"GroupID not available", "GroupID cannot be null");
        }

        Intent intent = new Intent(getApplicationContext(), GroupIntentService.class);
        intent.putExtra("intent_extras_key_group_id", groupId);
        intent.putExtra("intent_extras_key_include_child_elements", includeChildElements);
        // Lets the receiver match the reply to the listener that was current when this request was
        // sent.
        intent.putExtra("request_identifier",requestIdentifier);

        // Returns at once; the group, or an error, arrives later through broadcastReceiver.
        startService(intent);
    }
}
