package com.ce.android.base.app.util.payment.heartland;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns a card into a Heartland single-use token: the card is posted as JSON to the token URL
 * with the public key as the Basic user name. The token URL is the system property
 * "heartland.tokenUrl" when set, else Heartland's own (production for a "pkapi_prod_" key,
 * certification otherwise). Runs synchronously: call it off the main thread.
 */
public class HpsTokenService {

    private static final String PROD_URL = "https://api2.heartlandportico.com/SecureSubmit.v1/api/token";
    private static final String CERT_URL = "https://cert.api2.heartlandportico.com/Hps.Exchange.PosGateway.Hpf.v1/api/token";

    private final String publicKey;
    private final String url;

    public HpsTokenService(String publicKey) {
        this.publicKey = publicKey;
        this.url = System.getProperty("heartland.tokenUrl", publicKey.contains("_prod_") ? PROD_URL : CERT_URL);
    }

    public HpsToken getToken(HpsCreditCard card) throws IOException {
        try {
            JSONObject cardJson = new JSONObject();
            cardJson.put("number", card.getNumber());
            cardJson.put("cvc", card.getCvv());
            cardJson.put("exp_month", card.getExpMonth());
            cardJson.put("exp_year", card.getExpYear());
            JSONObject body = new JSONObject();
            body.put("object", "token");
            body.put("token_type", "supt");
            body.put("card", cardJson);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((publicKey + ":").getBytes("UTF-8"), Base64.NO_WRAP));
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // A refused card comes back as 400 with an "error" object in the body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            connection.disconnect();

            JSONObject json = new JSONObject(response.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            return new HpsToken(json.optString("token_value", null), error != null ? new HpsToken.HpsError(error.optString("message")) : null);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
