/*
 * Watches Bluetooth adapter state broadcasts and starts a beacon detector service when the adapter
 * comes on, then stops it when the adapter goes off. The static start and stop helpers share one
 * flag, so repeated starts send a single start intent and a stop sends nothing unless a start went
 * through first. Starting also needs the brand to have beacons enabled. isBluetoothAvailable lets
 * callers test the adapter before asking for a start.
 */
package com.ce.android.base.app.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;

public class BluetoothAdapterStatusReceiver extends BroadcastReceiver
{

    private final static String TAG = BluetoothAdapterStatusReceiver.class.getSimpleName();

    /**
     * Process-wide flag shared by both helpers; it records only what these helpers sent, so a
     * start after a stop sends a new intent while two starts in a row send one.
     */
    private static boolean isServiceStarted = false;

    /**
     * Method which returns whether the bluetooth is available
     * 
     * @return True if bluetooth is available
     */
    public static boolean isBluetoothAvailable()
    {
        boolean isBluetoothAvailable = false;

        // The default adapter is null on a device without Bluetooth, so that case also reports
        // false.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            isBluetoothAvailable = true;
        }

        return isBluetoothAvailable;
    }

    /**
     * Method which enables to start the beacon detector service
     * 
     * @param context
     *            The application context
     */
    public static void startBeaconDetectorService(Context context)
    {
        if (!isServiceStarted)
        {
            // The brand check sits inside the flag check, so with beacons disabled nothing is sent
            // and the flag stays false, leaving a later call free to try again.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBeaconEnabled())
            {
                Log.v(TAG, "Starting Beacon Detector Service.");

                Intent beaconDetectorServiceIntent = new Intent(context, BeaconDetectorService.class);

                context.startService(beaconDetectorServiceIntent);

                // Set only after startService has been called, so the stop helper acts only on a
                // start that was actually sent.
                isServiceStarted = true;
            }
        }
    }

    /**
     * Method which enables to stop the beacon detector service
     * 
     * @param context
     *            The application context
     */
    public static void stopBeaconDetectorService(Context context)
    {
        if (isServiceStarted)
        {
            Log.v(TAG, "Stopping Beacon Detector Service.");

            Intent beaconDetectorServiceIntent = new Intent(context, BeaconDetectorService.class);
            context.stopService(beaconDetectorServiceIntent);

            isServiceStarted = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v(TAG, "Broadcast Received:" + (intent != null ? intent.getAction() : "Null intent"));

        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            // With ERROR as the fallback, a broadcast that lacks the state extra falls to the
            // default branch and only logs.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state)
            {
            case BluetoothAdapter.STATE_OFF:
                Log.v(TAG, "Bluetooth off");
                stopBeaconDetectorService(context);
                break;

            // Transitional states only log; the service reacts only to the settled ON and OFF
            // states.
            case BluetoothAdapter.STATE_TURNING_OFF:
                Log.v(TAG, "Turning Bluetooth off...");
                break;

            case BluetoothAdapter.STATE_ON:
                Log.v(TAG, "Bluetooth on");
                startBeaconDetectorService(context);
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                Log.v(TAG, "Turning Bluetooth on...");
                break;

            default:
                Log.v(TAG, "Bluetooth Status: " + state);
                break;
            }
        }
    }
}
