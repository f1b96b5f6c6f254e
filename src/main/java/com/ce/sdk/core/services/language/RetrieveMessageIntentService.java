/*
 * Syncs the app's error and display message texts from the server into a local table, and skips
 * the download when the server reports the same checksum as the stored one. onHandleIntent runs
 * each request on the IntentService worker thread and sends the stored checksum. When the checksum
 * has changed, it Base64-decodes the body and gunzips it with decompress, rebuilds the table from
 * the JSON, then saves the new checksum. Every request ends with one local broadcast that carries
 * either a success flag or error extras.
 */
package com.ce.sdk.core.services.language;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class RetrieveMessageIntentService extends IntentService {

    public static final String TAG = RetrieveMessageIntentService.class.getSimpleName();
    /**
     * Serves three roles: the name of the private preferences file, the key inside that file, and
     * the query parameter name. The stored value is the checksum of the messages currently in the
     * table.
     */
    public static final String CHECKSUM_KEY = "checksum";

    public RetrieveMessageIntentService() {
        super(TAG);
    }

    /**
     * Inflates a gzip payload held fully in memory, copying 32 bytes at a time into a growing
     * buffer until read returns -1. A payload that is not valid gzip throws IOException, which
     * onHandleIntent reports as a generic error broadcast.
     */
    private String decompress(byte[] zipBytes)
            throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(zipBytes);
        GZIPInputStream gis = new GZIPInputStream(is, 32);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] data = new byte[32];
        int bytesRead;
        while ((bytesRead = gis.read(data)) != -1) {
            output.write(data, 0, bytesRead);
        }
        gis.close();
        is.close();
        // decode once so multi-byte characters split across reads stay intact
        return new String(output.toByteArray(), "UTF-8");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = getSharedPreferences(CHECKSUM_KEY  , MODE_PRIVATE);
        // Nothing is stored on first run, so the empty default differs from any non-empty checksum
        // header and the first response is always processed.
        final String requestCheckSum =sp.getString(CHECKSUM_KEY,"");
        final Map<String, String> urlParams = new HashMap<String, String>();
        // These keys must match the {clientId} and {checksum} placeholders in the URL template
        // below, which RestTemplate expands from this map.
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        urlParams.put("checksum", requestCheckSum);
        Intent localIntent = new Intent()
                .setAction("com.ce.sdk.services.language.broadcast_error_messages");

        try {

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            String url = SDKContext.getContextInstance().getBaseUrl()+ "/incentivio-mobile-api/appdisplaymessage/{clientId}?checksum={checksum}";
            Log.v(TAG, "URL:" + url);
            ResponseEntity<String> messageResponseEntity = restTemplate.getForEntity(url, String.class, urlParams);
            Log.v(TAG, messageResponseEntity.getStatusCode().value() + " " + messageResponseEntity.getStatusCode().name());
            // The body is read as a plain String because it is Base64 text of gzip data, not JSON.
            String response = messageResponseEntity.getBody();

            String responseChecksum = "";
            // When the header is absent, responseChecksum stays "" and the stored value is left
            // unchanged. The new checksum is committed only once the body is stored, so a later
            // failure leaves the old one and the next request fetches the messages again.
            if(messageResponseEntity.getHeaders().get("incentivio-message-checksum")!=null ) {
                responseChecksum = messageResponseEntity.getHeaders().get("incentivio-message-checksum").get(0);
            }

           // Equal checksums mean the stored messages are current, so the body is ignored and only
           // the success flag is broadcast.
           if(!requestCheckSum.equals(responseChecksum)) {
               //decompress the response
               String responseJson = decompress(Base64.decode(response, Base64.DEFAULT));

               ErrorMessageDb errorMessageDb = com.ce.sdk.database.ErrorMessageDb.getErrorMessageDb(getApplicationContext());
               // Old rows are removed before new ones are inserted, so the table holds only the
               // latest download rather than a merge with earlier ones.
               errorMessageDb.dropAndCreateTable();
               Dao<ErrorMessages, Long> loyaltyDao = errorMessageDb.getErrorMessagesDao();

               // Expected shape: an object keyed by error scenario, each holding an object keyed
               // by language code. For example {"LOGIN":{"en":"Bad password","fr":"Mauvais"}}
               // produces two rows, (LOGIN, en) and (LOGIN, fr).
               JSONObject messages = new JSONObject(responseJson);
               Iterator<String> errorScenarioIterator = messages.keys();
               while (errorScenarioIterator.hasNext()) {
                   String errorScenario = (String) errorScenarioIterator.next();
                   JSONObject message = messages.getJSONObject(errorScenario);
                   Iterator<String> errorMessageIterator = message.keys();
                   while(errorMessageIterator.hasNext()) {
                       String language = errorMessageIterator.next();
                       // get plus toString accepts any JSON value, so a number such as 42 is
                       // stored as the text "42".
                       Object messageText = message.get(language);

                       ErrorMessages errorMessages = new ErrorMessages(errorScenario, language, messageText.toString());
                       loyaltyDao.create(errorMessages);
                   }
               }
               // Releases the database helper once all rows are written, before the checksum is
               // saved.
               ErrorMessageDb.releaseErrorMessageDb();
               if(messageResponseEntity.getHeaders().get("incentivio-message-checksum")!=null ) {
                   SharedPreferences.Editor editor = getSharedPreferences("checksum", MODE_PRIVATE).edit();
                   editor.putString("checksum", responseChecksum);
                   Log.d(TAG, "Response Checksum:" + responseChecksum);
                   // commit writes synchronously, which is acceptable because the service already
                   // runs off the main thread.
                   editor.commit();
               }
           }
            // Set only once the body is processed, so a failed step is broadcast as an error alone.
            localIntent.putExtra("response",true);

        } catch (IncentivioRestClientException e) {
            // Server-side errors forward the code and message carried by the REST exception, while
            // other failures put the exception text under exception and exception_code.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        }catch (JSONException e) {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", e.getMessage());
            localIntent.putExtra("exception_code", e.getLocalizedMessage());
        }catch (Exception e) {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", e.getMessage());
            localIntent.putExtra("exception_code", e.getLocalizedMessage());
        }

        // Reached on every path, so a receiver gets one broadcast per request and must check
        // is_error before trusting response.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        Log.d(TAG, "Error message response broadcast sent");
    }


}
