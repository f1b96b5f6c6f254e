/*
 * A bound service through which a client asks for its point balance, point summary or point
 * history, or sets an external ID. Each request method first checks that the matching listener is
 * set. It then registers one shared local broadcast receiver for that action, raises a pending
 * count and starts a background intent service. The receiver picks the result or error out of the
 * broadcast by action and hands it to the matching listener. It then lowers the count and
 * unregisters itself once nothing is pending. A listener must be set before its request method is
 * called, or that call throws code 1002.
 */
package com.ce.sdk.services.point;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.point.PointExternalIDIntentService;
import com.ce.sdk.core.services.point.PointIntentService;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class PointService extends Service {

	private static final String TAG = PointService.class.getSimpleName();
	
	/**
	 * Built in onCreate from this service instance and handed to every binding client, so callers
	 * reach the public methods directly.
	 */
	private LocalBinder<? extends Service> binder;
	
	/**
	 * The four listeners are read both when a request starts and again when its reply arrives, so
	 * replacing one in between sends the reply to the new listener.
	 */
	private PointBalanceListener pointBalanceListener = null;
	private PointHistoryListener pointHistoryListener = null;
	private PointSummaryListener pointSummaryListener = null;
	private PointExternalIDServiceListener pointExternalIDServiceListener = null;
	
	/**
	 * Requests started but not yet answered, counted across all four actions; the receiver
	 * unregisters when this drops to zero or below.
	 */
	private int numberOfActionsRegistered = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		binder = new LocalBinder<PointService>(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		// Drops the receiver and resets the count so no listener is called once the service is
		// gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pointServiceBroadcastReceiver);
		numberOfActionsRegistered = 0;
		super.onDestroy();
	}
	
	public void setPointBalanceListener(PointBalanceListener pointBalanceListener) {
		this.pointBalanceListener = pointBalanceListener;
	}
	
	//To get <PointHistory>
	public void setPointHistoryListener(PointHistoryListener pointHistoryListener) {
		this.pointHistoryListener = pointHistoryListener;
	}
	
	// To get Point Summary
	public void setPointSummaryListener(PointSummaryListener pointSummaryListener) {
		this.pointSummaryListener = pointSummaryListener;
	}
	
	public void getPointBalance() throws IncentivioException {
		
		// Without a listener the reply would have nowhere to go, so the request is refused before
		// anything is registered or started.
		if(pointBalanceListener==null) {
			throw new IncentivioException(1002,
					"PointBalanceListener is null","PointBalanceListener is not set.");
		}
		
		// Each call adds this action's filter to the same receiver instance, so one receiver
		// serves every pending request.
		LocalBroadcastManager.getInstance(this).registerReceiver(pointServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.point.point_balance"));
		// Example: getPointBalance then getPointSummary leaves the count at 2; the first reply
		// brings it to 1 and the receiver stays; the second brings it to 0 and the receiver is
		// unregistered.
		numberOfActionsRegistered++;
		
		// Balance requests carry only a boolean flag; the intent service tells the request kind
		// apart by which extra key is present.
		Intent i = new Intent(this, PointIntentService.class).
				putExtra("point_balance_request_object", true);
		startService(i);
	}
	
	// To get Point Summary
	public void getPointSummary() throws IncentivioException {
		
		if(pointSummaryListener==null) {
			throw new IncentivioException(1002,
					"PointSummaryListener is null","PointSummaryListener is not set.");
		}
		
		LocalBroadcastManager.getInstance(this).registerReceiver(pointServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.point.point_summary"));
		numberOfActionsRegistered++;
		
		Intent i = new Intent(this, PointIntentService.class).
				putExtra("point_summary_request_object", true);
		startService(i);
	}
	
	/**
	 * Branches are tried in order: first each action paired with its own response key, then an
	 * is_error flag. A bundle matching none of them calls no listener and leaves the count as it
	 * is.
	 */
	private BroadcastReceiver pointServiceBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			
			if(bundle!=null) {
				if(intent.getAction().equals

						("com.incentivio.sdk.core.point.point_balance")&&bundle.containsKey("point_balance_response")) 
				{
					// The key can be present with a null value; that case reports code 1003
					// instead of success.
					PointBalanceResponse pointBalanceResponse = 
							(PointBalanceResponse) bundle.get("point_balance_response");

                    //  Checking for not null value of Point Balance value
                    if (pointBalanceResponse != null) {
                        if(pointBalanceListener!=null) {
                            pointBalanceListener.onPointBalanceServiceSuccess(pointBalanceResponse);
                        }
                    } else {
                        //  Point Balance Value is empty
                        if(pointBalanceListener!=null) {
                            pointBalanceListener.onPointBalanceServiceError
                                    (new IncentivioException( 1003,
                                            "Empty Response","Point response is empty."));
                        }
                    }

					// Decremented whether or not a listener was set, so the pending count stays in
					// step with the broadcasts.
					numberOfActionsRegistered--;
				}
				else if(intent.getAction().equals


                        ("com.incentivio.sdk.core.point.point_history")&&bundle.containsKey("point_history_response")) 
				{
					PointHistoryResponse pointHistoryResponse = 
							(PointHistoryResponse) bundle.get("point_history_response");

                    //  Point Response is not null
                    if (pointHistoryResponse != null) {
                        if( pointHistoryListener!=null) {
                            pointHistoryListener.onPointHistoryServiceSuccess(pointHistoryResponse);
                        }
                    } else {
                        //  Point Response is null
                        if(pointHistoryListener!=null) {
                            pointHistoryListener.onPointHistoryServiceError(new IncentivioException(
                                            1003, "Empty Response",
                                            "Point response is empty.")
                            );
                        }
                    }

					numberOfActionsRegistered--;
				}
				
				//For SET_EXTERNAL_ID
				else if(intent.getAction().equals

						("com.incentivio.sdk.core.point.point_external_id")&&bundle.containsKey("point_external_id_response")) 
				{
					PointExternalIDResponse pointExternalIDResponse = 
							(PointExternalIDResponse) bundle.get("point_external_id_response");
                    //  Checking for not null value of Point External ID response
                    if (pointExternalIDResponse != null) {
                        if(pointExternalIDServiceListener!=null) {
                            pointExternalIDServiceListener.onPointExternalIDServiceSuccess(pointExternalIDResponse);
                        }
                    } else {
                        //  Point External ID response is empty
                        if(pointExternalIDServiceListener!=null) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(new IncentivioException(1003, "Empty Response",
                                    "Point response is empty."));
                        }
                    }
					numberOfActionsRegistered--;
				}
				//For Summary
				else if(intent.getAction().equals

						("com.incentivio.sdk.core.point.point_summary")&&bundle.containsKey("point_summary_response")) 
				{
					PointSummaryResponse pointSummaryResponse = 
							(PointSummaryResponse) bundle.get("point_summary_response");
                    //  Checking for not null value of Point Summary response
                    if (pointSummaryResponse != null) {
                        if(pointSummaryListener!=null) {
                            pointSummaryListener.pointSummarySuccess(pointSummaryResponse);
                        }
                    } else {
                        //  Point Summary Response is empty
                        if(pointSummaryListener!=null) {
                            pointSummaryListener.pointSummaryError(new IncentivioException(1003, "Empty Response",
                                    "Point response is empty."));
                        }
                    }
					numberOfActionsRegistered--;
				} else if(bundle.containsKey("is_error") &&bundle.getBoolean("is_error")) {

                    if(bundle.containsKey("incentivio_code")) {

                        // Code 1004 carries the code and message sent in the broadcast, and one
                        // exception object is shared by whichever listener matches.
                        IncentivioException exception = new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));

                        // The checks are separate ifs, but the action string equals at most one of
                        // the four actions, so at most one listener is called.
                        if (pointBalanceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
                            pointBalanceListener.onPointBalanceServiceError(exception);
                        } if (pointHistoryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
                            pointHistoryListener.onPointHistoryServiceError(exception);
                        } if (pointExternalIDServiceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(exception);
                        } if (pointSummaryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_summary")) {
                            pointSummaryListener.pointSummaryError(exception);
                        }
                    } else {

                        // An error flagged without a code is reported as 1003 with a generic
                        // message.
                        IncentivioException exception = new IncentivioException(1003, "No Point Response", "Point Response is not available.");

                        if(pointBalanceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
                            pointBalanceListener.onPointBalanceServiceError(exception);
                        } if (pointHistoryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
                            pointHistoryListener.onPointHistoryServiceError(exception);
                        } if (pointExternalIDServiceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(exception);
                        } if (pointSummaryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_summary")) {
                            pointSummaryListener.pointSummaryError(exception);
                        }
                    }

                    // One decrement for the error reply, whichever listener (if any) received it.
                    numberOfActionsRegistered--;

                }
			} else {
				// A broadcast with no extras is still routed by its action and reported as an
				// empty response.
				IncentivioException ce = new IncentivioException(1003, "Empty Response", "Point response is empty.");
				
				if(pointBalanceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
					pointBalanceListener.onPointBalanceServiceError(ce);
				} if (pointHistoryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
					pointHistoryListener.onPointHistoryServiceError(ce);
				} if (pointExternalIDServiceListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id")) {
					pointExternalIDServiceListener.onPointExternalIDServiceError(ce);
				} if (pointSummaryListener!=null&&intent.getAction().equals("com.incentivio.sdk.core.point.point_summary")) {
					pointSummaryListener.pointSummaryError(ce);
				} 					
				
				numberOfActionsRegistered--;
				
			}
			
			// Uses the context passed to onReceive, so unregistering also works when the last
			// reply arrives after other requests.
			if(numberOfActionsRegistered<=0) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(pointServiceBroadcastReceiver);
			}
			
		}
	};
	
	//To get <PointHistory>
	public void getPointHistory(PointHistoryRequest pointHistoryRequest) throws IncentivioException {
		// The request is checked before the listener, so a null request reports 1000 even when no
		// listener is set either.
		if(pointHistoryRequest==null) {
			throw new IncentivioException(1000,
					"PointHistoryRequest is null","PointHistoryRequest parameter must be provided.");
		}
		
		if(pointHistoryListener==null) {
			throw new IncentivioException(1002,
					"PointHistoryListener is null","PointHistoryListener is not set.");
		}
		
		LocalBroadcastManager.getInstance(this).registerReceiver(pointServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.point.point_history"));
		numberOfActionsRegistered++;
		
		// The history request object travels in the intent so the intent service can build the
		// call from it.
		Intent i = new Intent(this, PointIntentService.class).
				putExtra("point_history_request_object", pointHistoryRequest);
		startService(i);
	}
	
	//For setExternalId
	public void setExternalID(PointExternalIDRequest pointExternalIDRequest) throws IncentivioException {
		if(pointExternalIDRequest==null) {
			throw new IncentivioException(1000,
					"PointExternalIDRequest is null","PointExternalIDRequest parameter must be provided.");
		}
		
		if(pointExternalIDServiceListener==null) {
			throw new IncentivioException(1002,
					"PointExternalIDServiceListener is null","PointExternalIDServiceListener is not set.");
		}
		
		// Registers for the external ID action, whose reply the receiver routes to
		// pointExternalIDServiceListener.
		LocalBroadcastManager.getInstance(this).registerReceiver(pointServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.point.point_external_id"));
		numberOfActionsRegistered++;
		
		// External ID requests go to a separate intent service, unlike the other three, which all
		// use PointIntentService.
		Intent i = new Intent(this, PointExternalIDIntentService.class).
				putExtra("point_external_id_request_object", pointExternalIDRequest);
		startService(i);
	}
	
	//For setExternalId
	public void setPointExternalIDServiceListener(PointExternalIDServiceListener pointExternalIDServiceListener) {
		this.pointExternalIDServiceListener = pointExternalIDServiceListener;
	}
	
}
