/*
 * Wraps the image loader's downloader so that, for HTTP and HTTPS images, a changed Last-Modified
 * header evicts the image from the loader's disk and memory caches before the normal download
 * runs. getStream opens an instrumented connection to read that header, compares it with the value
 * last saved for the same URI in default shared preferences, and then saves the new value. The
 * actual bytes still come from the base class, so a request made after an eviction fetches a fresh
 * copy.
 */
package com.ce.android.base.app.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionImageDownloader extends BaseImageDownloader {

    private Context mContext;

    public URLConnectionImageDownloader(Context context) {
        super(context);
        mContext = context;
    }

    public URLConnectionImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        mContext = context;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        Scheme scheme = Scheme.ofUri(imageUri);
        // Other schemes such as files, content or assets carry no Last-Modified header and go
        // straight to the base class.
        if (scheme != Scheme.HTTP && scheme != Scheme.HTTPS) {
            return super.getStream(imageUri, extra);
        }
        URL uri = new URL(imageUri);
        // Reading a header field makes the connection send its request, so each HTTP image costs
        // one request here plus the base class's download.
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
        String lastModified = urlConnection.getHeaderField("last-modified");
        if (urlConnection instanceof HttpURLConnection) {
            ((HttpURLConnection) urlConnection).disconnect();
        }

        // Drop cached copies when the server reports a different modification time
        if(lastModified != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The image URI itself is the preference key; an empty string means no time has been
            // saved for it yet.
            String ePreviousModified = sharedPref.getString(imageUri, "");
            // Eviction needs both a saved time and a different one, compared ignoring case, so the
            // first sighting of a URI only records its time.
            if(!ePreviousModified.equalsIgnoreCase("") && !ePreviousModified.equalsIgnoreCase(lastModified)) {
                DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(imageUri, lastModified);
            // commit writes synchronously, so the new time is saved before the download below
            // begins.
            editor.commit();
        }

        // After any eviction, the base class loads the image as usual.
        return super.getStream(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromAssets(String imageUri, Object extra) throws IOException {
        return super.getStreamFromAssets(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        URL uri = new URL(imageUri);
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
