/*
 * Uploads a local image file as the user's profile picture and broadcasts the resulting download
 * URL. onHandleIntent takes a Uri from the intent extras and builds a multipart form whose only
 * part, "file", is that file. It POSTs the form with the client id from SDKContext to a media
 * endpoint. On success only the download URL from ImageUploadResponse is forwarded, under
 * "profile_image_response".
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.ImageUploadResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ProfileImageUploadIntentService extends IntentService {

    public static final String EXTRA_IMAGE_URI = "extra_image_uri";
    public static final String EXTRA_USER_ID = "extra_user_id";

    private static final String TAG = ProfileImageUploadIntentService.class.getSimpleName();

    public ProfileImageUploadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Image upload Intent Service Started");
        // Runs before the try block, so the caller must supply extras holding a Uri under
        // EXTRA_IMAGE_URI.
        Uri bitmapUri = (Uri) intent.getExtras().get(EXTRA_IMAGE_URI);

        Intent localIntent = new Intent().setAction("com.ce.sdk.domain.user.broadcast_profile_image_upload");

        HttpHeaders requestHeaders;
        try {
            // Unlike the other services, this path does not add baseApiName; it appends a fixed
            // media path with a {clientId} variable and a source=s3 query to the base URL.
            String apiURL = SDKContext.getContextInstance().getBaseUrl() +
                    "/incentivio-mobile-api/clients/{clientId}/media?source=s3";
            HashMap<String, String> params = new HashMap<String, String>();
            // Fills the {clientId} placeholder in apiURL.
            params.put("clientId", SDKContext.getContextInstance().getClientId());
            Log.d(TAG, "Image upload url : " + apiURL);

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            requestHeaders = new HttpHeaders();
            // Multipart content type makes RestTemplate's form converter write each map entry as a
            // separate part.
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            requestHeaders.setAccept(Arrays.asList(new MediaType[]{MediaType.APPLICATION_JSON}));
            // Custom header that tags the upload as a profile image.
            requestHeaders.add("object-type", "PROFILE");

            MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
            // Only the URI's decoded path is used, as a local file path, so the URI must name a
            // file on disk.
            map.add("file", new FileSystemResource(bitmapUri.getPath()));

            // The LinkedMultiValueMap lets a form field hold several values; here "file" has one.
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(map, requestHeaders);


            ResponseEntity<ImageUploadResponse> imageUploadResponseResponseEntity = restTemplate.exchange(apiURL,
                    HttpMethod.POST, requestEntity, ImageUploadResponse.class, params);
            ImageUploadResponse imageUploadResponse = imageUploadResponseResponseEntity.getBody();

            // A null body ends with a broadcast that has neither profile_image_response nor
            // is_error set.
            if (imageUploadResponse != null) {
                localIntent.putExtra("profile_image_response", imageUploadResponse.getDownloadUrl());
            }
        } catch (IncentivioRestClientException rce) {
            Log.d(TAG, "HttpStatus : " + rce.getHttpStatusCode() + " incentivio code : " + rce.getIncentivioMessage());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", rce.getIncentivioCode());
            localIntent.putExtra("incentivio_message", rce.getIncentivioMessage());
        } catch (Exception e) {
            // This path sets only is_error, without incentivio_code or incentivio_message, so
            // receivers must not rely on those two here.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
        }

        /*
         * Broadcasts an Intent containing the results
         */
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
