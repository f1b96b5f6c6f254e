package com.ce.android.base.app.util.payment.moneris;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Turns a card into a Moneris data key: the card's fields are posted as a form to the hosted
 * tokenization URL that the payment configuration gives, and the JSON answer's "dataKey" is read.
 * Runs synchronously: call it off the main thread.
 */
public class MonerisTokenService {

    private final String url;

    public MonerisTokenService(String url) {
        this.url = url;
    }

    public MonerisToken getToken(MonerisCard card) throws Exception {
        String body = "hpt_id=" + URLEncoder.encode(card.getHpt_id(), "UTF-8")
                + "&input_data=" + URLEncoder.encode(card.getInput_data(), "UTF-8")
                + "&input_exp=" + URLEncoder.encode(card.getInput_exp(), "UTF-8")
                + "&input_cvd=" + URLEncoder.encode(card.getInput_cvd(), "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();

        InputStream in = connection.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            response.write(buffer, 0, n);
        }
        connection.disconnect();

        return new MonerisToken(new JSONObject(response.toString("UTF-8")).optString("dataKey", null));
    }
}
