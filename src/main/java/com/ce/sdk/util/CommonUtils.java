package com.ce.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Patterns;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the SDK's services.
 */
public class CommonUtils {

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(processInfo.processName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts an intent service. From Android O, startService from a background app throws
     * IllegalStateException, so startForegroundService is used then; the started service must call
     * startForeground soon after.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isAppIsInBackground(context)) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The Authorization header value for the token endpoint: "Basic " and the Base64 of
     * clientId:clientSecret.
     */
    public static String getBase64EncodedClient() {
        String client = SDKContext.getContextInstance().getClientId() + ":" + SDKContext.getContextInstance().getClientSecret();
        return Constants.KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC + " "
                + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP);
    }

    public static void saveCookie(Context context, String key, String cookieString) {
        SharedPreferences myPref = context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        myPref.edit().putString(key, cookieString).commit();
    }

    /**
     * The device's current local date and time as "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static String generateLocalDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * An absolute image URL is kept; a media path goes under the mobile API and a bare media id
     * under the client's media content.
     */
    public static String generateImageUri(String image) {
        String img = image.replaceAll(" ", "+").replaceAll("#", "%23");
        try {
            URL url = new URL(img);
            new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            return img;
        } catch (MalformedURLException | URISyntaxException e) {
            // not an absolute URL
        }
        if (Patterns.WEB_URL.matcher(img).matches()) {
            return img;
        }
        StringBuilder urlStringBuilder = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
        if (img.contains("/media")) {
            urlStringBuilder.append("/incentivio-mobile-api").append(img);
        } else {
            urlStringBuilder.append("/incentivio-media/clients/").append(SDKContext.getContextInstance().getClientId())
                    .append("/media/").append(img).append("/content");
        }
        return urlStringBuilder.toString();
    }
}
