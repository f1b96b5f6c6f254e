/* Stand-in for the Facebook Android SDK's GraphRequest: the Graph API is not reachable here; a request answers an
 * error, or, when there is an access token and test code has set FacebookSdk.testShareSucceeds, an object with a
 * new id. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        if (!FacebookSdk.testShareSucceeds) {
            return new GraphResponse(null, new FacebookRequestError("Facebook is not reachable: " + httpMethod + " " + graphPath));
        }
        try {
            return new GraphResponse(new JSONObject().put("id", UUID.randomUUID().toString()), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
