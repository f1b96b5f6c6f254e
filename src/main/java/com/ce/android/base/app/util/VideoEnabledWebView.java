/*
 * Keeps a typed reference to the chrome client whenever the client passed in is a
 * VideoEnabledWebChromeClient, so that isVideoFullscreen can ask that client directly.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that plays embedded videos full screen through a VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVideoFullscreen() {
        // False while no video-capable client has been set.
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        // The base WebView still receives every client, typed or not, so normal chrome callbacks
        // keep working.
        super.setWebChromeClient(client);
    }
}
