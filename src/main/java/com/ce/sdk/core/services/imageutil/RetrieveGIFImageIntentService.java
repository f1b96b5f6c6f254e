/*
 * Fetches an image by id and checks its reported content type. For GIF content only, it downloads
 * the bytes into a GIFImageResponse, which is cached in SDKContext's GIF image map under the image
 * id. Every outcome is announced on BROADCAST_ACTION_RETRIEVE_GIF_IMAGE: success carries the id
 * and KEY_IS_GIF, and errors carry is_error with a code and message. The image data travels only
 * through the shared map, never in the intent.
 */
package com.ce.sdk.core.services.imageutil;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.imageutil.GIFImageResponse;
import com.ce.sdk.util.CommonUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetrieveGIFImageIntentService extends IntentService {

    /**
     * Extra keys and the action used in the reply broadcast; they are public so receivers can read
     * them.
     */
    public static final String KEY_IMAGE_ID = "image_response_id";
    public static final String KEY_IS_GIF = "is_it_a_gif_image";
    public static final String EXTRA_IMAGE_ID = "extra_image_id";
    public static final String BROADCAST_ACTION_RETRIEVE_GIF_IMAGE =
            "com.incentivio.sdk.core.imageutil.retrieve_gif_image";
    private static final String TAG = RetrieveGIFImageIntentService.class.getSimpleName();


    public RetrieveGIFImageIntentService() {
        super(RetrieveGIFImageIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Retrieve GIF Image Intent Service.");
        HttpURLConnection urlConnection = null;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_RETRIEVE_GIF_IMAGE);

        if (intent.hasExtra(EXTRA_IMAGE_ID)) {
            String imageID = intent.getStringExtra(EXTRA_IMAGE_ID);
            // The id is put on the intent before the request, so error broadcasts also say which
            // image failed.
            broadcastIntent.putExtra(KEY_IMAGE_ID, imageID);
            try {

                String urlString = CommonUtils.generateImageUri(imageID);
                URL url = new URL(urlString);
                // The connection is wrapped by Firebase Performance Monitoring, and the cast
                // relies on the wrapped connection still being an HttpURLConnection.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                GIFImageResponse imageContent = new GIFImageResponse();
                imageContent.setImageID(imageID);
                // Reading the content type makes HttpURLConnection connect and fetch the headers,
                // so the later connect call has no further effect. A null type makes the contains
                // check throw, and the generic handler reports that as an error.
                imageContent.setFileType(urlConnection.getContentType());
                // Image data is only downloaded for GIF content
                if (urlConnection.getContentType().contains("image/gif")) {
                    broadcastIntent.putExtra(KEY_IS_GIF, true);
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] imageData = convertInputStreamToByteArray(inputStream);
                    // A null result means the read failed; turning it into an IOException routes
                    // it to the error extras.
                    if (imageData == null)
                        throw new IOException("Failed to read GIF image data.");
                    imageContent.setImageData(imageData);
                } else
                    broadcastIntent.putExtra(KEY_IS_GIF, false);
                // Non-GIF images are cached too, with their file type but no image data, so an
                // entry without data marks non-GIF content.
                SDKContext.getContextInstance().getGifImageMap().put(imageID, imageContent);
                broadcastIntent.putExtra(KEY_IMAGE_ID, imageID);
            } catch (IOException e) {
                Log.d(TAG, "IOException:: " + e.getMessage());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "Exception:: " + e.getMessage());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            } finally {
                // Disconnect runs on success and failure alike; urlConnection is still null if
                // building the URL failed.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        } else {
            // Without an image id, no request is made and only the error extras are sent.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    /**
     * Reads the stream to its end in 1 KB chunks and closes it. It returns null if reading fails.
     */
    private byte[] convertInputStreamToByteArray(InputStream inputStream) {

        byte[] bytes = null;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count = -1;

            // Only count bytes are written each pass, because the last read can fill the buffer
            // only partly.
            while ((count = inputStream.read(data)) != -1)
                bos.write(data, 0, count);

            bos.flush();
            bos.close();
            inputStream.close();

            bytes = bos.toByteArray();

        } catch (IOException e) {
            Log.v(TAG, "[convertInputStreamToByteArray]" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "[convertInputStreamToByteArray]" + e.getMessage());
            e.printStackTrace();
        }

        return bytes;
    }
}
