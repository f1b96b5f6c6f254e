/*
 * A bound service that fetches stores for several callers at once, keeping one listener per
 * caller. A caller is keyed by the source file name of the stack frame that called
 * setStoresServiceListener or getStores. The listener therefore has to be set from the same file
 * that later calls getStores. getStores registers the receiver when nothing is pending, counts the
 * request and starts StoresIntentService with the request and the caller's key. The receiver reads
 * the key back from the broadcast, calls that caller's listener with the result or error, then
 * lowers the count and unregisters at zero.
 */
package com.ce.sdk.services.stores;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.stores.StoresIntentService;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;

public class StoresService extends Service {

	@SuppressWarnings("unused")
	private static final String TAG = StoresService.class.getSimpleName();
	
	private LocalBinder<? extends Service> binder;
	
	/**
	 * Keyed by caller source file name; setting again from the same file replaces the earlier
	 * listener.
	 */
	private HashMap<String,StoresListener> storesListeners = new HashMap<String, StoresListener>();
	
	private int numberOfActionsRegistered = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		binder = new LocalBinder<StoresService>(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		// Drops the receiver and resets the count so no listener is called after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(storesServiceBroadcastReceiver);
		numberOfActionsRegistered = 0;
		super.onDestroy();
	}
	
	public void setStoresServiceListener(StoresListener storesListener) {
		// The key comes from the stack, so callers from different files keep separate listeners.
		storesListeners.put(getCallerClassName("setStoresServiceListener"), storesListener);	
	}
	
	public void getStores(StoresRequest storesRequest) throws IncentivioException {
		if(storesRequest==null) {
            throw new IncentivioException(
                    1000,
                    "StoresRequest is null",
              		"StoresRequest parameter should be provided.");
		}
		
		// Must produce the same key as setStoresServiceListener did, which holds when both are
		// called from the same file.
		String callerClassName = getCallerClassName("getStores");
		
		if(storesListeners.get(callerClassName)==null) {
			throw new IncentivioException(1002,
					"StoresListener is null","StoresListener is not set.");
		}
		
		// Registers only when nothing is pending, so the receiver is added once for any number of
		// overlapping requests.
		if(numberOfActionsRegistered<=0) {
			LocalBroadcastManager.getInstance(this).registerReceiver(
					storesServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.stores.stores_near_location"));
		}
		numberOfActionsRegistered++;
		
		//StoresService will start core StoresIntentService
		Intent i = new Intent(this, StoresIntentService.class);
		i.putExtra("stores_request_object", storesRequest);
		// The caller key travels with the request; the receiver reads it back from the broadcast
		// to find the right listener.
		i.putExtra("stores_request_caller", callerClassName);

		startService(i);
	}
	
	// Returns the file name of the frame that called the given method
	private String getCallerClassName(String callingMethod) {
		// Finds the first frame whose method name matches callingMethod and returns the file name
		// of the next frame, its caller. For example, a call to getStores from MyActivity.java
		// returns "MyActivity.java". Returns null when no frame matches.
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		for (int i=0; i<stElements.length; i++) {
	        if (stElements[i].getMethodName().equals(callingMethod)) {
	        	return stElements[i+1].getFileName();
	        }
	    }
		return null;
	}
	
	private BroadcastReceiver storesServiceBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			
			if(bundle!=null) {
				// Only the stores action carrying a response or an error flag is handled.
				if(intent.getAction().equals("com.incentivio.sdk.core.stores.stores_near_location")&&(bundle.containsKey("stores_response")||bundle.containsKey("is_error"))) {
					StoresResponse storesResponse = (StoresResponse) bundle.get("stores_response");
					// The key sent back with the reply; it defaults to null when absent.
					String callerClassName = bundle.getString("stores_request_caller", null);
					
						if ( storesResponse!=null) {
							
							if(storesListeners.get(callerClassName)!=null) {
								storesListeners.get(callerClassName).onStoreServiceSuccess(storesResponse);
							}
							
						} else if(bundle.containsKey("is_error")&&bundle.getBoolean("is_error")) {

                            // Code 1004 passes on the code and message from the broadcast; 1003 is
                            // used when no code was sent.
                            if(bundle.containsKey("incentivio_code")) {
                                storesListeners.get(callerClassName).onStoreServiceError(
                                        new IncentivioException(
                                                1004,
                                                bundle.getString("incentivio_code"),
                                                bundle.getString("incentivio_message")
                                        ));
                            } else {
                                storesListeners.get(callerClassName).onStoreServiceError(
                                        new IncentivioException(
                                                1003,
                                                "No Stores Response",
                                                "Stores Response is not available.")
                                );
                            }
                        } else {
							// Neither a response nor a true error flag: reported as an empty
							// response.
							if(storesListeners.get(callerClassName)!=null) {
								storesListeners.get(callerClassName).onStoreServiceError(new IncentivioException(1003,
										"Empty Response","Stores response is empty."));
							}
                            
						}
					// Only broadcasts carrying stores_response or is_error are counted as answered.
					// Any other broadcast leaves the count unchanged.
					numberOfActionsRegistered--;
				}
			}	
			

			
			// Unregisters once every counted request has been answered.
			if(numberOfActionsRegistered<=0) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(storesServiceBroadcastReceiver);
			}
			
		}
	};
	
}
