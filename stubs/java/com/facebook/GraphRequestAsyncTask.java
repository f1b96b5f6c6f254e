/* Stand-in for the Facebook Android SDK's GraphRequestAsyncTask: runs a GraphRequest in the background and hands
 * the response to its callback on the main thread. */
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {

    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected GraphResponse doInBackground(Void... params) {
        return request.executeAndWait();
    }

    @Override
    protected void onPostExecute(GraphResponse response) {
        if (request.getCallback() != null) request.getCallback().onCompleted(response);
    }
}
