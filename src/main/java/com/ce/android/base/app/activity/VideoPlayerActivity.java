/*
 * Plays a video whose URL arrives in the launching intent by wrapping it in a generated HTML page
 * with a single iframe and loading that page into a VideoEnabledWebView. onCreate reads the
 * extras, finds the views and chooses a page builder. setVideo is used for URLs containing
 * "vimeo.com" and setWebViewContent for all others. Both builders embed CSS from getCSS and pass
 * the page to setUpWebViewForVideo, which creates the chrome client that onBackPressed later
 * consults. On a configuration change, injectCSS appends recomputed CSS to the loaded page instead
 * of rebuilding it.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;

public class VideoPlayerActivity extends Activity {
	
	/**
	 * Extra keys: onCreate reads both without checks, so the launching intent must carry extras,
	 * and a missing URL throws at the "vimeo.com" check.
	 */
	public static final String INTENT_EXTRA_VIDEO_URL = "intent_extra_video_url";
	public static final String INTENT_EXTRA_VIDEO_TYPE = "intent_extra_video_type";
	private static final String TAG = VideoPlayerActivity.class.getSimpleName();
	private VideoEnabledWebView videoEnabledWebView;
	private VideoEnabledWebChromeClient webChromeClient;
	private FrameLayout  fullScreenViewFrameLayout;
	
	private String videoUrl;
	private String videoType;
	
	/**
	 * The normal, non-fullscreen layout that is passed to the chrome client together with the
	 * fullscreen frame.
	 */
	private RelativeLayout relativeLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		Log.v(TAG, "[VideoPlayer:onCreate()]");
		setTitle(getString(R.string.video_player_page_header));
		CommonUtils.centerActionBarTitle(this);      
		
		// getIdentifier returns 0 when the platform has no "up" id, so the back icon is replaced
		// only when that id exists and its view is found in this window.
		int id = Resources.getSystem().getIdentifier("up", "id", "android");
		if (id > 0) 
		{
		   ImageView up = (ImageView) findViewById(id);
		   if (up != null)
		   {
		      up.setImageResource(R.drawable.selector_back_button);
		   }
		}
		
		videoUrl = getIntent().getExtras().getString(INTENT_EXTRA_VIDEO_URL);
		videoType = getIntent().getExtras().getString(INTENT_EXTRA_VIDEO_TYPE);
		
		relativeLayout = (RelativeLayout)findViewById(R.id.activity_video_player_relative_layout);
		fullScreenViewFrameLayout = (FrameLayout) findViewById(R.id.activity_video_player_container);
		videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.activity_video_player_view);
		
		if(videoUrl.contains("vimeo.com"))
		{
			setVideo();
		}
		else
		{
			setWebViewContent(videoUrl);
		}
	}
	
	/**
	 * Rebuilds the CSS for the new screen size and appends it as another style element without
	 * reloading the page; by the CSS cascade, the later rules override the earlier ones of equal
	 * specificity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
		setTitle(getString(R.string.video_player_page_header));
		CommonUtils.centerActionBarTitle(this);
		injectCSS();
		CommonUtils.centerActionBarTitle(this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "[VideoPlayer:onResume()]");
		// The WebView is always paused in onPause and resumed here.
		if(videoEnabledWebView!=null)
		{
			videoEnabledWebView.onResume();
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "[VideoPlayer:onPause()]");
		if(videoEnabledWebView!=null)
		{
			videoEnabledWebView.onPause();
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
	/**
	 * webChromeClient is null until setUpWebViewForVideo runs, and then back simply finishes. When
	 * the client reports that it handled back, the activity stays open and the web view steps back
	 * in its history if it can; otherwise the activity finishes.
	 */
	@Override
	public void onBackPressed() {		
		if(webChromeClient!=null)
		{
			if(webChromeClient.onBackPressed())
			{
				if (videoEnabledWebView.canGoBack())
				{
					videoEnabledWebView.goBack();
				}
				return;
			}
		} 
		Log.v(TAG, "[VideoPlayer:onBackPressed()]");
		
		finish();
	}
	
	private void setWebViewContent(String longDescription)
	{
		String newVideoUrl ="<html><head><style type=\"text/css\">" + getCSS() + "</style></head>" +
				"<body style=\"background-color:transparent\">" +
				"<div class=\"video-container\" style=\"background-color:transparent\">" +
				"<iframe src=\""
						+ TextUtils.htmlEncode(longDescription)
						+ "\" width=\"100%\" height=\"100%\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div>"
						+ "<script>document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');var checkurl = document.getElementsByTagName('iframe')[0].src;var isyoutube = checkurl.search(\"youtube\");var isvimeo = checkurl.search(\"vimeo\");if (isyoutube > 0 || isvimeo > 0) {var value = document.getElementsByTagName('iframe')[0].src;var info = \"?showinfo = 0\";var embedUrl = value + info;document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";var final = document.getElementsByTagName('iframe')[0].src;}</script>" +
						"</body></html>";

		setUpWebViewForVideo(newVideoUrl);
	}
	
	/**
	 * Unlike setWebViewContent, this puts the video id (the URL's last path segment) after the
	 * Vimeo embed path.
	 */
	private void setVideo()
	{
		String newVideoUrl = "<html><head><style type=\"text/css\">"
				+ getCSS() + "</style></head>"
						+ "<body style=\"background-color:transparent\">"
						+ "<div class=\"video-container\" style=\"background-color:transparent\"><iframe src=\"https://player.vimeo.com/video/"
						+ TextUtils.htmlEncode(Uri.parse(videoUrl).getLastPathSegment())
						+"\" width=\"100%\" height=\"100%\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div>"
						+ "<script>document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');var checkurl = document.getElementsByTagName('iframe')[0].src;var isyoutube = checkurl.search(\"youtube\");var isvimeo = checkurl.search(\"vimeo\");if (isyoutube > 0 || isvimeo > 0) {var value = document.getElementsByTagName('iframe')[0].src;var info = \"?showinfo = 0\";var embedUrl = value + info;document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";var final = document.getElementsByTagName('iframe')[0].src;}</script>"
						+ "</body></html>";

		setUpWebViewForVideo(newVideoUrl);
	}

	/**
	 * Display.getSize reports pixels for the current orientation. Portrait (width < height) gets a
	 * fixed 360x200px player with 200px top padding, while landscape or square gets 100% size with
	 * 280px. Because the container's height is 0 and the iframe is absolutely positioned at its
	 * top-left corner, the container's space comes only from padding-top. A 1080x1920 screen takes
	 * the portrait values.
	 */
	private String getCSS() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		String videoWidth;
		String videoHeight;
		String videoPaddingTop;

		if (width < height) {
			videoWidth = "360px";
			videoHeight = "200px";
			videoPaddingTop = "200px";
		} else {
			videoWidth = "100%";
			videoHeight = "100%";
			videoPaddingTop = "280px";
		}

		return ("body {margin: 0px;}"
				+ ".video-container {position: relative;padding-bottom: 0;padding-top: "
				+ videoPaddingTop
				+ ";height: 0;overflow: hidden;}"
				+ ".video-container iframe,.video-container object,.video-container embed {position: absolute;top: 0;left: 0;width: "
				+ videoWidth + ";height: " + videoHeight + ";}");
	}

	
	/**
	 * Method that used to inject css styles at runtime
	 */
	private void injectCSS() {
		// The CSS is spliced between single quotes inside a javascript: URL, so getCSS must keep
		// producing text that contains no single quote.
		videoEnabledWebView
				.loadUrl("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = '"
						+ getCSS() + "';parent.appendChild(style)})()");
	}
	
	/**
	 * The parameter is a complete HTML page. The base URL depends on whether the page text
	 * contains "vimeo.com": setVideo's page always does through "player.vimeo.com", while
	 * setWebViewContent's page does only if the escaped URL does.
	 */
	private void setUpWebViewForVideo(String videoUrl)
	{
		videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        videoEnabledWebView.setVisibility(View.VISIBLE);

        // A new client is built on each call and kept in the field so that onBackPressed can ask
        // it to handle back.
        webChromeClient = new VideoEnabledWebChromeClient(relativeLayout, fullScreenViewFrameLayout);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Switch window flags and system UI visibility with the fullscreen state
                if (fullscreen)
                {
                    // FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON stops the
                    // screen from sleeping during playback; the exit branch clears only these two
                    // bits with &= ~ and keeps every other flag.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // setSystemUiVisibility and its flags need API level 14, so older devices get
                    // only the window flags.
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                        Log.v(TAG, "[VideoPlayer:OpeningFullScreen]");
                }
                else
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                     Log.v(TAG, "[VideoPlayer:ExitingFullScreen]");
                }

            }
        });
        videoEnabledWebView.setWebChromeClient(webChromeClient);
        
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient()); 
        
        // JavaScript must be on for the page's inline iframe script and for the javascript: URL
        // used by injectCSS.
        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);

        String baseURL = "http://youtube.com/";
		if(videoUrl.contains("vimeo.com"))
		{
			baseURL = "http://vimeo.com/";
		}
		videoEnabledWebView.loadDataWithBaseURL(baseURL, videoUrl, "text/html", "UTF-8", null);				
	}
	
	 /**
	  * Loads every navigated URL in this same WebView and returns true, so links stay inside the
	  * player instead of being handed to another app.
	  */
	 private class InsideWebViewClient extends WebViewClient {
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           view.loadUrl(url);
	           return true;
	       }
	   }
	
	/**
	 * Both the home button and onBackPressed end here, so every close of this screen plays the
	 * helper's back transition after super.finish.
	 */
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
