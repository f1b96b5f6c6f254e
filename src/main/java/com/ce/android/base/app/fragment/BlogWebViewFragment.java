/*
 * Shows the brand's blog URL in a WebView with back, forward and refresh buttons. A private
 * WebViewClient keeps every link inside this view and shows a blocking progress dialog when a page
 * starts. When a page finishes, it injects a bundled script, but only if the blog asset folder
 * exists, and then refreshes the buttons and dismisses the dialog. initButtons reads the WebView
 * history, so it must run after each load to keep the arrows in step with where the user can
 * navigate.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class BlogWebViewFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = BlogWebViewFragment.class.getSimpleName();

    /**
     * Before the script is read, this folder name is looked up in the asset root; the file path is
     * then this folder, the separator and the file name.
     */
    private static final String ASSET_BLOG_FOLDER_NAME = "blog";

    private static final String ASSET_BLOG_JS_FILE_NAME = "blog_web_view_updates.js";

    /**
     * Non-null from the moment showProgressDialog creates a dialog until stopProgressDialog clears
     * it; while it is set, no second dialog is created.
     */
    private ProgressDialog progressDialog = null;

    // WEB VIEW OBJECT
    private WebView blogWebView = null;
    
    /**
     * Both arrows are kept as fields because initButtons restyles them after every page load, not
     * only at creation.
     */
    private ImageButton backButton;
    private ImageButton forwardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_blog_web_view, container, false);

        // get reference to the web view
        blogWebView = (WebView) view.findViewById(R.id.fragment_blog_web_view);
        
        // The custom client routes link clicks back into this view and drives the progress dialog
        // and the button refresh.
        blogWebView.setWebViewClient(new CustomWebViewClient());
        blogWebView.setWebChromeClient(new WebChromeClient());
        
        blogWebView.getSettings().setLoadsImagesAutomatically(true);        
        // JavaScript must be on for the javascript: URL that onPageFinished loads to run in the
        // page.
        blogWebView.getSettings().setJavaScriptEnabled(true);        
        blogWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        blogWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        blogWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // Transparent, so the layout behind the view shows until the page paints.
        blogWebView.setBackgroundColor(Color.TRANSPARENT);        
        
        String blogURL = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBlogURL();
        
        blogWebView.loadUrl(blogURL);
        
        backButton = (ImageButton) view.findViewById(R.id.fragment_blog_view_button_back);
        backButton.setOnClickListener(this);

        forwardButton = (ImageButton) view.findViewById(R.id.fragment_blog_view_button_forward);
        forwardButton.setOnClickListener(this);

        view.findViewById(R.id.fragment_blog_view_button_refresh).setOnClickListener(this);
        
        // At creation the history is empty, so both arrows start dimmed and disabled.
        initButtons();
        
        return view;
    }

    /**
     * Each arrow is opaque and enabled when the WebView can move that way, otherwise
     * half-transparent and disabled; a null WebView gives the disabled look to both.
     */
    private void initButtons()
    {
        if(blogWebView != null && blogWebView.canGoBack())
            {
            backButton.setAlpha(1.0f);
            backButton.setEnabled(true);
            backButton.setClickable(true);
            }
        else
            {
            backButton.setAlpha(0.5f);
            backButton.setEnabled(false);
            backButton.setClickable(false);
            }
        
        if(blogWebView != null && blogWebView.canGoForward())
        {
        forwardButton.setAlpha(1.0f);
        forwardButton.setEnabled(true);
        forwardButton.setClickable(true);
        }
    else
        {
        forwardButton.setAlpha(0.5f);
        forwardButton.setEnabled(false);
        forwardButton.setClickable(false);
        }
    }

    // method to show a progress dialog
    private void showProgressDialog()
    {
        // Checking for null value
        if (progressDialog == null && getActivity() != null)
        {
            // creating new progress dialog
            progressDialog = new ProgressDialog(getActivity());

            // removing title bar from progress dialog
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // setting message to progress dialog
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));

            // disabling dialog cancel on touching outer region of dialog
            progressDialog.setCancelable(false);

            // showing progress dialog
            progressDialog.show();
        }
    }

    // method to stop progress dialog
    private void stopProgressDialog()
    {

        // Only a dialog that is still showing is dismissed and cleared from the field.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    
    @Override
    public void onClick(View v)
    {
     
        // Each action checks the WebView state again, so a tap on an arrow whose style is out of
        // date does nothing.
        int viewId = v.getId();
        
        if(viewId == R.id.fragment_blog_view_button_back)
        {
            if(blogWebView != null && blogWebView.canGoBack())
                blogWebView.goBack();
        }
        else if(viewId == R.id.fragment_blog_view_button_forward)
            {
            if(blogWebView != null && blogWebView.canGoForward())
                blogWebView.goForward();            
            }
        else if(viewId == R.id.fragment_blog_view_button_refresh)
            {
            if(blogWebView != null)
                blogWebView.reload();                    
            }            
    }    

    /**
     * Hooks page loading so that navigation stays inside this view, a progress dialog covers each
     * load and the injected script runs after it.
     */
    private class CustomWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Loading URL:" + url);
            if (!url.startsWith("javascript:"))
            {
                // load the page inside this web view
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Started Loading URL:" + url);
            // showProgressDialog does nothing while the dialog field is set, so several page
            // starts in a row, as with redirects, share one dialog.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Finished Loading URL:" + url);

            try
            {
                // An empty path lists the top level of the app assets; injection happens only if
                // the blog folder is there.
                String[] assetsList = view.getContext().getResources().getAssets().list("");
                if (Arrays.asList(assetsList).contains(ASSET_BLOG_FOLDER_NAME))
                {
                    // The javascript: prefix makes loadUrl run the rest of the string as script in
                    // the loaded page.
                    String javascript = "javascript:";
                    String jsFileContent = getFileContentFromFile();
                    
                    if (jsFileContent != null)
                    {
                        javascript += jsFileContent;

                        view.loadUrl(javascript);
                    }
                }
            }
            catch (IOException e)
            {
                Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient:IOException] Exception Occurred:" + e.getMessage());                
                e.printStackTrace();
            }
            
            // Loading the page has changed the history, so the arrow states are refreshed here.
            initButtons();
            
            stopProgressDialog();
            super.onPageFinished(view, url);
        }

        /**
         * Returns the asset script as one string, or null when the asset cannot be opened or read,
         * which makes onPageFinished skip the injection.
         */
        private String getFileContentFromFile()
        {
            AssetManager assetManager = blogWebView.getContext().getAssets();
            try
            {
                InputStream inputStream = assetManager
                        .open(ASSET_BLOG_FOLDER_NAME + File.separator + ASSET_BLOG_JS_FILE_NAME);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder jsContent = new StringBuilder();
                String readLine = null;

                while ((readLine = bufferedReader.readLine()) != null)
                {
                    // readLine drops line ends, so the lines are joined with nothing between them:
                    // "var a = 1;" and "a++;" become "var a = 1;a++;".
                    jsContent.append(readLine);
                }
                inputStream.close();
                return jsContent.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }
}
