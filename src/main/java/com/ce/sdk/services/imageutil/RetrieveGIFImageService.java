/*
 * Fetches GIF image data by image ID for clients bound through a LocalBinder. The SDKContext GIF
 * image map is checked first, and a cached entry is answered at once. Otherwise the caller's
 * listener is stored under the ID, the broadcast receiver is registered if no reply is pending,
 * and RetrieveGIFImageIntentService is started with the ID. When the reply broadcast arrives, the
 * receiver reads the image back out of the SDKContext map and calls the listener stored for that
 * ID. numberOfActionsRegistered counts pending replies and decides when the receiver is added and
 * removed.
 */
package com.ce.sdk.services.imageutil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.imageutil.RetrieveGIFImageIntentService;
import com.ce.sdk.domain.imageutil.GIFImageResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;
import java.util.Map;

public class RetrieveGIFImageService extends Service {

//Member Variables
    private static final String TAG = RetrieveGIFImageService.class.getSimpleName();
    /**
     * Default listener. The one-argument getImageData requires it, the two-argument overload
     * overwrites it, and the receiver reports errors and unmatched replies to it.
     */
    private RetrieveGIFImageListener retrieveGIFImageListener = null;
    private LocalBinder<? extends Service> binder;
    /**
     * Pending-reply counter. It goes up when the intent service is started and down on a reply
     * carrying image_response_id or a reply with no extras; a reply that has extras but no ID
     * leaves it unchanged.
     */
    private int numberOfActionsRegistered = 0;

    /**
     * Maps each requested image ID to the listener that asked for it. A second request for the
     * same ID before its reply replaces the first listener, so only the latest one is called.
     */
    private Map<String, RetrieveGIFImageListener> listenerMap = new HashMap<String, RetrieveGIFImageListener>();


    public RetrieveGIFImageService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<RetrieveGIFImageService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so that broadcasts no longer reach this service once it is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retrieveGIFServiceBroadcastReceiver);
        super.onDestroy();
    }

    public void setRetrieveGIFImageListener(RetrieveGIFImageListener retrieveGIFImageListener) {
        this.retrieveGIFImageListener = retrieveGIFImageListener;
    }


//Method to get the Image data
public void getImageData(String imageID) throws IncentivioException {

    // Both checks throw before any state changes: code 1000 for a null ID, code 1002 for an unset
    // listener.
    if(imageID == null) {
        throw new IncentivioException(1000, "Image ID params should not be empty.", "Image ID parameter should be provided.");
    }

    if(retrieveGIFImageListener == null) {
        throw new IncentivioException(1002, "RetrieveGIFImageListener is null.", "RetrieveGIFImageListener must be set to get the response.");
    }


    //Check if response is already contained in SDK Context

    if(SDKContext.getContextInstance().getGifImageMap().containsKey(imageID)) {
        // This overload needs the file type to equal "image/gif" exactly, while the overload below
        // accepts any type containing it. A cached non-GIF entry gets only
        // onImageTypeReceived(false) and no data.
        if (SDKContext.getContextInstance().getGifImageMap().get(imageID).getFileType().equals("image/gif")) {
            retrieveGIFImageListener.onRetrieveGIFImageSuccess(imageID, SDKContext.getContextInstance().getGifImageMap().get(imageID).getImageData());
            retrieveGIFImageListener.onImageTypeReceived(true);
        } else {
            retrieveGIFImageListener.onImageTypeReceived(false);
        }
    } else {
        // The listener is stored before the service starts, so the reply can find it by ID.
        listenerMap.put(imageID, retrieveGIFImageListener);
        // Added only when no reply is awaited: otherwise it is still registered and a second
        // registration would hear each reply twice.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(retrieveGIFServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.core.imageutil.retrieve_gif_image"));
        }

        numberOfActionsRegistered++;
        // The intent service reads the ID from the "extra_image_id" extra.
        Intent intent = new Intent(this, RetrieveGIFImageIntentService.class).putExtra("extra_image_id", imageID);
        startService(intent);
    }
}

    public void getImageData(String imageID, RetrieveGIFImageListener retrieveGIFImageListener) throws IncentivioException {

        if(imageID == null) {
            throw new IncentivioException(1000, "Image ID params should not be empty.", "Image ID parameter should be provided.");
        }

        if(retrieveGIFImageListener == null) {
            throw new IncentivioException(1002, "RetrieveGIFImageListener is null.", "RetrieveGIFImageListener must be set to get the response.");
        }


        //Check if response is already contained in SDK Context

        if(SDKContext.getContextInstance().getGifImageMap().containsKey(imageID)) {
            if (SDKContext.getContextInstance().getGifImageMap().get(imageID).getFileType().contains("image/gif")) {
                retrieveGIFImageListener.onRetrieveGIFImageSuccess(imageID, SDKContext.getContextInstance().getGifImageMap().get(imageID).getImageData());
                retrieveGIFImageListener.onImageTypeReceived(true);
            } else {
                retrieveGIFImageListener.onImageTypeReceived(false);
            }
        } else {
            listenerMap.put(imageID, retrieveGIFImageListener);
            // Also replaces the default listener, so error replies that carry no ID reach this
            // caller.
            this.retrieveGIFImageListener = retrieveGIFImageListener;
            // Added only when no reply is awaited: otherwise it is still registered and a second
            // registration would hear each reply twice.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(this).registerReceiver(retrieveGIFServiceBroadcastReceiver,
                        new IntentFilter("com.incentivio.sdk.core.imageutil.retrieve_gif_image"));
            }

            numberOfActionsRegistered++;
            Intent intent = new Intent(this, RetrieveGIFImageIntentService.class).putExtra("extra_image_id", imageID);
            startService(intent);
        }
    }


    //BroadCast Receiver to receive data from RetrieveGIFImageIntentService

    private BroadcastReceiver retrieveGIFServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // Replies with another action are treated as non-GIF and do not change the
                // counter.
                if (intent.getAction().equals("com.incentivio.sdk.core.imageutil.retrieve_gif_image")) {
                    if (bundle.containsKey("image_response_id")) {
                        // The reply's flag is passed to onImageTypeReceived, but the image data
                        // itself is taken from the SDKContext map, not from the bundle.
                        boolean isGIFImage = bundle.getBoolean("is_it_a_gif_image");

                        String gifImageID = (String) bundle.get("image_response_id");
                        if(gifImageID != null) {

                            GIFImageResponse gifImageResponse = SDKContext.getContextInstance().getGifImageMap().get(gifImageID);
                            if(listenerMap.containsKey(gifImageID) && listenerMap.get(gifImageID) != null) {
                                listenerMap.get(gifImageID).onImageTypeReceived(isGIFImage);

                                // Data is delivered only when the cached entry exists and its file
                                // type contains "image/gif". A reply flagged as GIF with no cached
                                // entry calls onImageTypeReceived(true) alone.
                                if (gifImageResponse != null && gifImageResponse.getFileType() != null && gifImageResponse.getFileType().contains("image/gif")) {

                                    listenerMap.get(gifImageID).onRetrieveGIFImageSuccess(gifImageResponse.getImageID(), gifImageResponse.getImageData());
                                }
                            }
                        } else {
                            // The reply has no usable ID, so the error goes to the default
                            // listener instead of a per-ID listener.
                            if(retrieveGIFImageListener != null) {
                                retrieveGIFImageListener.onRetrieveGIFImageError(new IncentivioException(1003, "Empty Response", "GIF Image Response is empty."));
                            }
                        }

                        numberOfActionsRegistered--;
                    } else {
                        // A reply without image_response_id is reported as non-GIF and is not
                        // counted as a completed request.
                        if(retrieveGIFImageListener != null) {
                            retrieveGIFImageListener.onImageTypeReceived(false);
                        }
                    }
                } else {
                    if(retrieveGIFImageListener != null) {
                        retrieveGIFImageListener.onImageTypeReceived(false);
                    }
                }
            } else {
                // A broadcast with no extras counts as a finished request that failed with code
                // 1003.
                IncentivioException incentivioException = new IncentivioException(1003, "Empty Response", "GIF Image Response is empty.");
                if(retrieveGIFImageListener != null) {
                    retrieveGIFImageListener.onRetrieveGIFImageError(incentivioException);
                }
                numberOfActionsRegistered--;
            }

            // For example, with two pending requests the counter is 2. The first reply brings it
            // to 1 and keeps the receiver, and the second brings it to 0 and removes it.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(retrieveGIFServiceBroadcastReceiver);
            }
        }
    };
}
