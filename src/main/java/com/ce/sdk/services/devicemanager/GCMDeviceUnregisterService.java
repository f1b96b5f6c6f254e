package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceUnregisterIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that passes device unregistration to GCMDeviceUnregisterIntentService and reports
 * the reply through GCMDeviceUnregisterListener.
 */
public class GCMDeviceUnregisterService extends Service {
    /**
     * A binder that gives other components access to this service.
     * Returned by {@link #onBind(Intent)} when the
     * {@link Service} is bound to.
     */
    private LocalBinder<? extends Service> binder;

    private int numberOfActionsRegistered = 0;
    private GCMDeviceUnregisterListener gcmDeviceUnregisterListener;

    private static final String TAG = GCMDeviceUnregisterService.class.getSimpleName();

    public GCMDeviceUnregisterService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GCMDeviceUnregisterService>(this);
    }

    /**
     * Return binder to the clients requesting for it.
     * @param intent The Intent that was used to bind to this service,
     *               as given to {@link android.content.Context#bindService
     *               Context.bindService}.  Note that any extras that were included with
     *               the Intent at that point will <em>not</em> be seen here.
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Unregister Device with Incentivio Server.
     *
     * @param deviceId Device ID.
     * @throws IncentivioException
     */
    public void unregisterDevice(String deviceId)
            throws IncentivioException {

        // No argument or listener check runs here; the listener is first used when the reply
        // arrives. The receiver is registered before startService so it is listening when the
        // reply comes. Each call raises the count of outstanding requests.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(gcmUnregisterServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister"));
        }
        numberOfActionsRegistered++;

        Intent i = new Intent(this,GCMDeviceUnregisterIntentService.class);
        // deviceId is forwarded as given, including null.
        i.putExtra("deviceId", deviceId);
        startService(i);
    }

    //BroadCastReceiver to receive data from GCMDeviceUnregisterIntentService
    private BroadcastReceiver gcmUnregisterServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //Bundle object sent by GCMDeviceUnregisterIntentService
            Bundle bundle = intent.getExtras();

            //Check if response is success
            if (bundle.containsKey("is_success") && bundle.getBoolean("is_success")) {
                gcmDeviceUnregisterListener.onUnregisterDeviceSuccess();
                numberOfActionsRegistered--;
            } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                // The presence of incentivio_code marks a server-reported error (1004). Otherwise
                // the exception fields produce 1003.
                if (bundle.containsKey("incentivio_code")) {
                    gcmDeviceUnregisterListener.onUnregisterError(
                            new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    gcmDeviceUnregisterListener.onUnregisterError(
                            new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception"))
                    );
                }
                numberOfActionsRegistered--;
            }

            //Unregister the broadcast receiver if there are no more outstanding requests.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gcmUnregisterServiceBroadcastReceiver);
            }

        }
    };

    /**
     * Set this before unregisterDevice, because the receiver calls the listener without a null
     * check.
     */
    public void setGCMDeviceUnregisterListener(GCMDeviceUnregisterListener gcmDeviceUnregisterListener) {
        this.gcmDeviceUnregisterListener = gcmDeviceUnregisterListener;
    }

}
