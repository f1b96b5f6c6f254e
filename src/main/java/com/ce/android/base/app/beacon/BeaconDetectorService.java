package com.ce.android.base.app.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;

/**
 * Turns a beacon sighted in one of the brand's regions into a notification, once per beacon per
 * session (IncentivioAplication's beacon list, emptied at sign-out). Started and stopped by
 * BluetoothAdapterStatusReceiver as Bluetooth turns on and off, and bound at app start.
 */
public class BeaconDetectorService extends Service {

    private static final String TAG = BeaconDetectorService.class.getSimpleName();

    private final IBinder binder = new LocalBinder<BeaconDetectorService>(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called by the scanner for a beacon it sees.
     *
     * @param region   the brand region (IBrandProperties.getBeaconRegions) the beacon belongs to
     * @param beaconId the beacon's identifier
     * @param data     what the beacon announces, as a push message does: "message" and a
     *                 "MessageID" or "OfferID"
     */
    public void onBeaconSighted(Beacon region, String beaconId, Bundle data) {
        IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (!incentivioAplication.getBrand().isBeaconEnabled() || incentivioAplication.getBrand().getBeaconRegions() == null
                || !incentivioAplication.getBrand().getBeaconRegions().contains(region)) {
            Log.v(TAG, "Beacon outside the brand's regions: " + beaconId);
            return;
        }
        HashMap<String, String> beaconList = incentivioAplication.getBeaconList();
        if (beaconList.containsKey(beaconId)) {
            Log.v(TAG, "Beacon already notified in this session: " + beaconId);
            return;
        }
        String contentId = data.containsKey("MessageID") ? data.getString("MessageID") : data.getString("OfferID");
        beaconList.put(beaconId, contentId);
        incentivioAplication.setBeaconList(beaconList);

        data.putBoolean("is_beacon_notification_data", true);
        CommonUtils.generateNotification(this, data.getString("message", ""), data);
    }
}
