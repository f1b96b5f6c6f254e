/*
 * Shows a web page's full-screen view, such as a playing video, by hiding the WebView and placing
 * the view in a separate container, then reverses this when the page exits full screen. The
 * WebView and container must be set through the setters before any full-screen request, or the
 * show handler throws a NullPointerException. customView is non-null exactly while a full-screen
 * view is shown.
 */
package com.ce.android.base.app.util;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class CustomWebChromeClient extends WebChromeClient {

	private View customView;
	private FrameLayout customViewContainer;
	private CustomViewCallback customViewCallback;

	private WebView videoWebView;

	public WebView getVideoWebView() {
		return videoWebView;
	}

	public void setVideoWebView(WebView videoWebView) {
		this.videoWebView = videoWebView;
	}

	public FrameLayout getCustomViewContainer() {
		return customViewContainer;
	}

	public void setCustomViewContainer(FrameLayout customViewContainer) {
		this.customViewContainer = customViewContainer;
	}

    /**
     * The requested orientation is ignored; this overload goes straight to the two-argument one.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // Only one full-screen view at a time: a second request is rejected at once by telling its
        // callback the view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            customView = view;
            getVideoWebView().setVisibility(View.GONE);
            getCustomViewContainer().setVisibility(View.VISIBLE);
            getCustomViewContainer().addView(view);
            getCustomViewContainer().setBackgroundColor(Color.parseColor("#000000"));
            // The container gets a black background and is raised above its siblings so the
            // full-screen view covers them.
            getCustomViewContainer().bringToFront();
            customViewCallback = callback;
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customView != null) {
            getVideoWebView().setVisibility(View.VISIBLE);
            getCustomViewContainer().setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            getCustomViewContainer().removeView(customView);
            // The stored callback tells the WebView the view is gone; clearing customView lets the
            // next show request through.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }
}
