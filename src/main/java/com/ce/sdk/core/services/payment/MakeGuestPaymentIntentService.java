/*
 * Pays for an order as a guest. It POSTs a MakePaymentRequest to the guest payment URL for a given
 * order id, always through the unauthenticated REST template, and broadcasts the
 * MakePaymentResponse. It shares its broadcast action and extra keys with
 * MakePaymentIntentService, so one receiver handles both and cannot tell them apart by action.
 * Server errors carry incentivio_code and incentivio_message, while local failures and missing
 * input use exception and exception_code instead.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService, RESTful Web service call for Guest Payment.
 * <p/>
 * Upon getting response should broadcast the result to the corresponding broadcast receiver
 */
public class MakeGuestPaymentIntentService extends IntentService {

    /**
     * Same value as MakePaymentIntentService's action, so both services' replies reach the same
     * receivers.
     */
    public static final String BROADCAST_ACTION_MAKE_PAYMENT = "com.incentivio.sdk.services.payment.make_payment";
    public static final String EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ = "make_order_payment_request_object";
    public static final String EXTRA_KEY_ORDER_ID = "make_order_payment_extra_order_id";
    public static final String EXTRA_KEY_MAKE_PAYMENT_RESPONSE = "make_order_payment_response_object";
    /**
     * The {order_id} placeholder is filled from the urlParams map passed to exchange; order id
     * "42" gives .../orders/42/makeguestpayment.
     */
    public static final String MAKE_PAYMENT_URL = "/orders/{order_id}/makeguestpayment";
    private static final String TAG = InitPaymentIntentService.class.getSimpleName();

    public MakeGuestPaymentIntentService() {
        super(MakePaymentIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent localIntent = new Intent().setAction(BROADCAST_ACTION_MAKE_PAYMENT);
        MakePaymentRequest makePaymentRequest;
        String orderId;

        // Both the request object and the order id must be present as extras; otherwise no call is
        // made and a bad-request error is broadcast. Only the keys are checked, not the values, so
        // a key mapped to null still passes.
        if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ) && intent.getExtras().containsKey(EXTRA_KEY_ORDER_ID)) {
            // The extra must hold a MakePaymentRequest for this cast to succeed.
            makePaymentRequest = (MakePaymentRequest) intent.getExtras().get(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ);
            orderId = intent.getExtras().getString(EXTRA_KEY_ORDER_ID);

            final String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + MAKE_PAYMENT_URL;
            Log.d(TAG, "Make Payment URL:" + url);
            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("order_id", orderId);

            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // The content type is set explicitly so the request body is written as JSON.
            headers.setContentType(MediaType.APPLICATION_JSON);
            RestTemplate restTemplate;

            try {

                // Unlike MakePaymentIntentService, this does not check for an access token; the
                // guest endpoint is always called unauthenticated.
                restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

                HttpEntity<MakePaymentRequest> requestEntity = new HttpEntity<MakePaymentRequest>(makePaymentRequest, headers);
                ResponseEntity<MakePaymentResponse> groupResponseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, MakePaymentResponse.class, urlParams);
                Log.d(TAG, "Make Payment Response:" + groupResponseEntity.toString());
                MakePaymentResponse makePaymentResponse = groupResponseEntity.getBody();
                localIntent.putExtra(EXTRA_KEY_MAKE_PAYMENT_RESPONSE, makePaymentResponse);

            } catch (IncentivioRestClientException irce) {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                localIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception e) {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("exception", e.getMessage());
                localIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
