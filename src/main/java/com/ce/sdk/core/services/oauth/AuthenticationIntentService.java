/*
 * Runs OAuth token requests on the IntentService worker thread and reports each outcome through a
 * broadcast that stays inside the app. A caller starts the service with one of two actions, a
 * password grant or a refresh, and puts the matching request parcelable under that action's extra
 * key. onHandleIntent checks the request, builds a form-encoded body and posts it to the token
 * endpoint with a client Authorization header. It then broadcasts either the parsed response or a
 * set of error extras. On API 26 and later, onCreate moves the service to the foreground when the
 * app is in the background.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AuthenticationIntentService extends IntentService {

    private static final String TAG = AuthenticationIntentService.class.getSimpleName();

    /**
     * Action set on every result broadcast from this service, for success and for error, so
     * receivers register one filter with LocalBroadcastManager to get both.
     */
    public static final String BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ = "com.ce.sdk.core.app.oauth.oauth_authentication_request";

    /**
     * Extra key that holds the AuthenticationResponse after a call that threw nothing; no error
     * path puts it, and those paths set is_error instead.
     */
    public static final String AUTHENTICATION_RESPONSE_KEY = "oauth_authentication_response";

    /**
     * Keys under which callers must place the request parcelable. Each key is read only for its
     * own action, so a refresh request put under the password key ends in the empty-request error
     * broadcast.
     */
    public static final String EXTRA_OAUTH_REQUEST = "oauth_request_object";
    public static final String EXTRA_OAUTH_REFRESH_REQUEST = "oauth_refresh_request_object";

    /**
     * Start actions that choose the grant. onHandleIntent compares them ignoring case, and checks
     * them a second time inside the try to pick the body format.
     */
    public static final String ACTION_REQ_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_oauth_authentication";
    public static final String ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_refresh_oauth_authentication";

    /**
     * Appended to the SDK base URL and API name with no separator added, so with base B and API
     * name A the endpoint is BA/oauth/token.
     */
    public static final String OAUTH_AUTHENTICATION_URL = "/oauth/token";

    public AuthenticationIntentService() {

        // The name given to IntentService labels its single worker thread; queued intents are
        // handled there one at a time, and the service stops once the queue is empty.
        super(AuthenticationIntentService.class.getSimpleName());

    }

    /**
     * On Oreo and later, when the app is in the background, the service is run in the
     * foreground with a notification shown to the user.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // When either test fails, the service runs as an ordinary started service and shows no
        // notification.
        if (Build.VERSION.SDK_INT >= 26 && CommonUtils.isAppIsInBackground(this)) {
            String CHANNEL_ID = "channel_01";
            // The channel has to exist before a notification that names it is built. Creating a
            // channel again with the same id on a later onCreate does not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Auth service for Beacon Detection",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Beacon Detection").setContentText("")
                    .build();

            // startForeground needs a nonzero notification id, and 1 meets that. The notification
            // is removed when the service stops after its queue drains.
            startForeground(1, notification);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "OAuth Authentication Intent service started.");

        // Only the request that matches the action is filled in below; the response stays null
        // unless a network branch sets it.
        AuthenticationRequest authenticationRequest = null;
        RefreshAuthenticationRequest refreshAuthReq = null;
        AuthenticationResponse authenticationResponse = null;

        Intent broadcastIntent = new Intent().setAction(
                AuthenticationIntentService.BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ);

        // The start intent must carry an action, because getAction is dereferenced here directly.
        if (intent.getAction().equalsIgnoreCase(
                AuthenticationIntentService.ACTION_REQ_OAUTH_AUTHENTICATION)) {
            authenticationRequest = intent
                    .getParcelableExtra(AuthenticationIntentService.EXTRA_OAUTH_REQUEST);

            // A missing parcelable gets the same error extras the catch blocks use. The method
            // then returns before any network work, so only this one broadcast goes out.
            if (authenticationRequest == null) {
                // if the authentication request is empty send the broadcast as error.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Authentication Request is Empty");

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                return;
            }

        } else if (intent.getAction().equalsIgnoreCase(
                AuthenticationIntentService.ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {
            refreshAuthReq = intent
                    .getParcelableExtra(AuthenticationIntentService.EXTRA_OAUTH_REFRESH_REQUEST);
            if (refreshAuthReq == null) {

                // if the refresh authentication request is empty send the broadcast as error.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Refresh Authentication Request is Empty");

                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                return;
            }
        }


        // The template and URL are built outside the try, so an exception from the factory or from
        // SDKContext is not turned into an error broadcast.
        final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String oauthAuthUrl = SDKContext.getContextInstance().getBaseUrl()
                + SDKContext.getContextInstance().getBaseApiName()
                + AuthenticationIntentService.OAUTH_AUTHENTICATION_URL;

        HttpHeaders headers = null;

        try {
            // The action is checked again because the two grants send different body fields; the
            // header setup in the two branches is the same.
            if (intent.getAction().equalsIgnoreCase(
                    AuthenticationIntentService.ACTION_REQ_OAUTH_AUTHENTICATION)) {
                // The body is sent as a plain String, so each value is form-encoded here; the scope
                // is stored already encoded. These keys are the wire format the server reads.
                String bodyStr = "password=" + formEncode(authenticationRequest.getPassword()) + "&username="
                        + formEncode(authenticationRequest.getUsername()) + "&clientId="
                        + formEncode(authenticationRequest.getClientId()) + "&grant_type="
                        + formEncode(authenticationRequest.getGrantType()) + "&scope="
                        + authenticationRequest.getScope();

                // The headers are built fresh for each call, so nothing carries over between
                // queued intents.
                headers = new HttpHeaders();
                // Accepting JSON lets the template's converter map the reply into
                // AuthenticationResponse. The form content type tells the server how to read the
                // body string built by hand above.
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                // The anonymous HttpAuthentication supplies the whole Authorization value from
                // CommonUtils.getBase64EncodedClient, so that helper's text, with any scheme
                // prefix it holds, is what the server receives.
                headers.setAuthorization(new HttpAuthentication() {
                    @Override
                    public String getHeaderValue() {
                        return CommonUtils.getBase64EncodedClient();
                    }
                });

                HttpEntity<String> request = new HttpEntity<>(bodyStr, headers);

                // exchange returns the status together with the body. Any exception thrown by the
                // template for a failed call goes to one of the catch blocks below.
                ResponseEntity<AuthenticationResponse> responseEntity = restTemplate.exchange(
                        oauthAuthUrl, HttpMethod.POST, request, AuthenticationResponse.class);

                Log.d(TAG, "Authentication response status : " + responseEntity.getStatusCode());

                authenticationResponse = responseEntity.getBody();

                // Only whether a body arrived is logged, not the token fields inside it.
                Log.d(TAG, "Authentication response received : " + (authenticationResponse != null));

            } else if (intent.getAction().equalsIgnoreCase(
                    AuthenticationIntentService.ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {

                // The refresh body carries only the grant type, the refresh token and the
                // already-encoded scope; no username, password or client id is sent.
                String bodyStr = "grant_type=" + formEncode(refreshAuthReq.getGrantType()) + "&refresh_token="
                        + formEncode(refreshAuthReq.getRefreshToken()) + "&scope=" + refreshAuthReq.getScope();

                headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                headers.setAuthorization(new HttpAuthentication() {
                    @Override
                    public String getHeaderValue() {
                        return CommonUtils.getBase64EncodedClient();
                    }
                });

                HttpEntity<String> request = new HttpEntity<>(bodyStr, headers);

                ResponseEntity<AuthenticationResponse> responseEntity = restTemplate.exchange(
                        oauthAuthUrl, HttpMethod.POST, request, AuthenticationResponse.class);

                Log.d(TAG, "Authentication response status : " + responseEntity.getStatusCode());

                authenticationResponse = responseEntity.getBody();

                Log.d(TAG, "Authentication response received : " + (authenticationResponse != null));
            }

            // Reached only when nothing above threw. A null body is still put under the key, and
            // because is_error is absent, receivers can tell this from an error broadcast.
            broadcastIntent.putExtra(AuthenticationIntentService.AUTHENTICATION_RESPONSE_KEY,
                    authenticationResponse);

        } catch (IncentivioRestClientException e) {
            // For the SDK's typed REST failure, the server's own code and message are used when a
            // code is present; otherwise the HTTP status is used, so a 401 gives the code
            // UNAUTHORIZED and the message Unauthorized.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : "
                    + e.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            if (e.getIncentivioCode() != null) {
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } else {
                broadcastIntent.putExtra("incentivio_code", e.getHttpStatusCode().name());
                broadcastIntent.putExtra("incentivio_message", e.getHttpStatusCode()
                        .getReasonPhrase());
            }
        } catch (Exception e) {
            // Any other failure, such as an encoding error from formEncode or a connection
            // problem, reports a fixed code together with the exception message, which may be
            // null.
            Log.d(TAG, "Exception Occurred. " + e.getMessage());
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", e.getMessage());
        }

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    // form values are URL-encoded so that characters such as '&' or '=' keep their meaning
    private static String formEncode(Object value) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into + and escapes reserved characters, so the password x&y
        // becomes x%26y and the username a b becomes a+b. Because of String.valueOf, a null field
        // is sent as the text null.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }


}
