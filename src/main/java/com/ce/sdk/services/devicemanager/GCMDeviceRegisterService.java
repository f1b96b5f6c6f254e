package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceRegisterIntentService;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that passes device registration to GCMDeviceRegisterIntentService and reports the
 * reply through GCMDeviceRegisterListener.
 */
public class GCMDeviceRegisterService extends Service {


    private LocalBinder<? extends Service> binder;

    private int numberOfActionsRegistered = 0;
    private GCMDeviceRegisterListener gcmDeviceRegisterListener;

    private static final String TAG = GCMDeviceRegisterService.class.getSimpleName();

    public GCMDeviceRegisterService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GCMDeviceRegisterService>(this);
    }

    /**
     * Return binder to the clients requesting for it.
     * @param intent The Intent that was used to bind to this service,
     *               as given to Context.bindService. Note that any extras that were included with
     *               the Intent at that point will not be seen here.
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Register the deviceRegisterRequest with Incentivio server.
     *
     * @param deviceRegisterRequest Device Registration details object.
     * @param deviceId Device ID
     * @throws IncentivioException
     */
    public void registerDevice(DeviceRegisterRequest deviceRegisterRequest, String deviceId)
            throws IncentivioException {

        //Whether deviceRegisterRequest Object is null or not.
        if(deviceRegisterRequest == null) {
            // Both checks run before the receiver is registered or the counter is raised, so a
            // rejected call leaves nothing listening.
            throw new IncentivioException(1000, "DeviceRegisterRequest is null",
                    "DeviceRegisterRequest parameter should be provided");
        }

        //Whether GCMDeviceRegisterListener is set or not.
        if(gcmDeviceRegisterListener == null) {
            throw new IncentivioException(1002, "GCMDeviceRegisterListener is null",
                    "GCMDeviceRegisterListener is no set");
        }

        // The receiver is registered before startService so that it is already listening when the
        // reply broadcast is sent. The counter tracks requests still waiting for a reply.
        if (numberOfActionsRegistered == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(gcmRegisterServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_register"));
        }
        numberOfActionsRegistered++;

        Intent i = new Intent(this,GCMDeviceRegisterIntentService.class);
        // These extra keys must match the names the intent service reads. deviceId is passed as
        // given, including null.
        i.putExtra("deviceRegisterRequestObject", deviceRegisterRequest);
        i.putExtra("deviceId", deviceId);
        startService(i);

    }

    //BroadCast Receiver to receive data from GCMDeviceRegisterIntentService

    private BroadcastReceiver gcmRegisterServiceBroadcastReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread. The listener is read when the reply
        // arrives, so replacing it between request and reply sends the reply to the new listener.
        @Override
        public void onReceive(Context context, Intent intent) {

            //Bundle object to receive the data
            Bundle bundle = intent.getExtras();

            //Checking the response success or not
            if(bundle.containsKey("is_success") && bundle.getBoolean("is_success")) {
                gcmDeviceRegisterListener.onRegisterDeviceSuccess();
                numberOfActionsRegistered--;
            } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                numberOfActionsRegistered--;
                // A reply carrying incentivio_code becomes error 1004 with the server fields. Any
                // other error becomes 1003 with the exception fields.
                if (bundle.containsKey("incentivio_code")) {
                    gcmDeviceRegisterListener.onRegisterError(
                            new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    gcmDeviceRegisterListener.onRegisterError(
                            new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception"))
                    );
                }
            }


            //Unregister the broadcast receiver if there are no more outstanding requests.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gcmRegisterServiceBroadcastReceiver);
            }

        }
    };

    /**
     * Must be called before registerDevice, which throws 1002 while no listener is set.
     */
    public void setGCMDeviceRegisterListener(GCMDeviceRegisterListener gcmDeviceRegisterListener) {
        this.gcmDeviceRegisterListener = gcmDeviceRegisterListener;
    }

}
