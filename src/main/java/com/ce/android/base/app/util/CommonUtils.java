/*
 * Static helpers shared across the app's activities and fragments, with no instances and little
 * state of their own. Image references are turned into loadable URLs, and views get their action
 * bar, typeface and keyboard behaviour set up here. Most settings live in the private preferences
 * file "myPreference"; forceSignOut clears that file, while the first-launch flag sits in a
 * separate "AppData" file that survives sign-out. Push messages become notifications whose ids and
 * pending-intent request codes come from one static counter that grows on each call. Every
 * displayAlertDialog overload ends in the seven-argument version, which builds the dialog's
 * argument bundle and shows it under one fixed fragment tag.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.util.brand.IBrandProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A utility class for use across the application
 *
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Used as both the notify id and the PendingIntent request code, then incremented after each
     * notification, so each new one gets its own slot instead of replacing the last. It starts
     * again at 0 whenever the process restarts.
     */
    private static int NOTIFICATION_ID = 0;

    /**
     * Method that generates a valid uri for images
     *
     * @param image image
     * @return uri string
     */
    public static String generateImageUri(String image) {
        // The image must be non-null, because contains is called on it directly.
        String img = image;

        // get rid of pesky spaces
        if(img.contains(" "))
            img = img.replaceAll(" ", "+");

        // get rid of pesky hashtag
        if(img.contains("#"))
            img = img.replaceAll("#", "%23");

        try {
            // only validates the url; the escaped string is returned as it is
            URL url = new URL (img);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            uri.toURL();
            return img;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d(CommonUtils.class.getSimpleName(), "[MalformedURLException] Exception Occurred:" + e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.d(CommonUtils.class.getSimpleName(), "[URISyntaxException] Exception Occurred:" + e.getMessage());
        }


        if (Patterns.WEB_URL.matcher(img).matches()) {
            return img;
        } else {
            // The base URL and client id come from the application singleton, so it must be
            // initialised before this runs.
            StringBuilder urlStringBuilder = new StringBuilder(IncentivioAplication.getIncentivioAplicationInstance().getBaseURL());
            // A value that already holds a "/media" path is appended after the mobile API prefix.
            // Any other value is treated as a media id: with client id 42, "abc123" becomes base +
            // ".../clients/42/media/abc123/content".
            if (img.contains("/media")) {
                urlStringBuilder.append("/incentivio-mobile-api").append(img);
            } else {
                urlStringBuilder.append("/incentivio-media/clients/").append(IncentivioAplication.getIncentivioAplicationInstance().getClientID())
                        .append("/media/").append(img).append("/content");
            }

            return urlStringBuilder.toString();
        }
    }

    /**
     * Aligns Action bar title at center
     *
     * @param activity activity
     */
    public static void centerActionBarTitle(Activity activity) {
        // The default right margin of 80 is in raw pixels, not dp, so the visual offset changes
        // with screen density.
        centerActionBarTitle(activity,80);
    }

    /**
     * Aligns Action bar title at center
     *
     * @param activity         activity
     * @param rightmargin right margin for title
     */
    public static void centerActionBarTitle(Activity activity,int rightmargin) {
        // Looks up the framework's own action bar title view by name. getIdentifier returns 0 when
        // that id does not exist, and the whole styling is then skipped.
        final int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            final TextView titleTextView = (TextView) activity.findViewById(titleId);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The cast requires the title's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            txvPars.gravity = Gravity.CENTER_HORIZONTAL;
            // Stretching the title to the full screen width, minus the right margin, is what lets
            // CENTER_HORIZONTAL centre it on the screen rather than within the space left beside
            // the icon.
            txvPars.width = metrics.widthPixels;
            txvPars.rightMargin=rightmargin;
            titleTextView.setLayoutParams(txvPars);
            // setTextViewStyle sets only the typeface, letter spacing and number style. The size
            // and colour set after it come from resources and are not affected by it.
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.action_bar_text_size));
            titleTextView.setTextColor(activity.getResources().getColor(R.color.action_bar_title_color));
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Returns cookie from app preferences
     *
     * @param cookieString cookie string key
     * @return cookie object if exists
     */
    public static String getCookie(String cookieString) {
        // Uses the application context, so this can be called without an Activity. It returns ""
        // for a missing key, whereas getStringPreference returns null.
        SharedPreferences myPref = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return myPref.getString(cookieString, "");
    }

    /**
     * Saves cookie to app preferences
     *
     * @param cookieString cookie string value
     */
    public static void saveCookie(Context context, String key, String cookieString) {
        // Stored in the same "myPreference" file that getCookie reads, so a value saved here under
        // a key can be read back with getCookie(key).
        saveStringPreference(context, key, cookieString);
    }

    /**
     * Saves a string value in app preferences with key
     *
     * @param context context
     * @param key     string key
     * @param content string value
     */
    public static void saveStringPreference(Context context, String key, String content) {
        SharedPreferences myPref = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString(key, content);
        // commit writes synchronously and returns a success flag, which is ignored here, so a
        // failed write goes unnoticed.
        editor.commit();
    }

    /**
     * Saves a boolean value in app preferences with key
     *
     * @param context context
     * @param key     string key
     * @param value   boolean value
     */
    public static void saveBooleanPreference(Context context, String key, Boolean value) {
        SharedPreferences myPref = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Makes transition in upward direction
     *
     * @param activity activity
     */
    public static void makeScreenUpTransitionAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_bounce, R.anim.activity_fade_out);
    }

    /**
     * Makes transition in downward direction
     *
     * @param activity activity
     */
    public static void makeScreenBackTransitionAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Returns whether upper case titles enabled
     *
     * @return true if enabled otherwise false
     */
    public static boolean isUpperCaseTitlesEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled();
    }

    /**
     * Returns a string value in preferences using key
     *
     * @param context context
     * @param key     string key
     * @return string value if exists
     */
    public static String getStringPreference(Context context, String key) {
        SharedPreferences myPref = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return myPref.getString(key, null);
    }

    /**
     * Returns a boolean value in preferences using key
     *
     * @param context context
     * @param key     string key
     * @return true if value exists otherwise false
     */
    public static boolean getBooleanPreference(Context context, String key) {
        SharedPreferences myPref = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // A missing key and a stored false both give false, so callers cannot tell them apart.
        return myPref.getBoolean(key, false);
    }

    /**
     * Returns whether GCM is enabled by user
     *
     * @param context context
     * @return true if enabled otherwise false
     */
    public static boolean getGCMUserPreference(Context context) {
        SharedPreferences myPref = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as enabled until false is stored under
        // "isGCMEnabled". forceSignOut clears the file and so resets this to true.
        return myPref.getBoolean("isGCMEnabled", true);
    }

    /**
     * Returns an image button
     *
     * @param context context
     * @param id      button id
     * @param image   image
     * @return image button
     */
    public static ImageButton getImageButton(Context context, int id, int image) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout params from the XML root, which is why
        // explicit params are built below.
        ImageButton btn = (ImageButton) layoutInflater.inflate(R.layout.button_view, null);
        btn.setId(id);
        btn.setBackgroundResource(image);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 7 dp per side; at 320 dpi this gives 14 px.
        int margins = dpToPx(7, context);
        buttonLayoutParams.setMargins(margins, 0, margins, 0);
        btn.setLayoutParams(buttonLayoutParams);
        return btn;
    }

    /**
     * Method used to convert dp to px values
     *
     * @param dp      density per pixel
     * @param context context
     * @return pixel size
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi / 160. For 7 dp, 480 dpi gives 7 × 3 = 21 px, and 240 dpi gives 7 ×
        // 1.5 = 10.5, which rounds to 11.
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Checks network connectivity
     *
     * @param context context
     * @return true if connected otherwise false
     */
    public static boolean isConnectionAvailable(Context context) {
        boolean ni = false;
        try {
            // Any exception here, such as a SecurityException when the network-state permission is
            // missing, is swallowed, and the method reports no connection.
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();

            // Requires both the state's enum name to be "CONNECTED" and isConnected to be true
            // before returning true.
            if ((info != null)
                    && info.getState().toString().equals("CONNECTED")) {
                if (info.isConnected()) {
                    ni = true;
                }
            }
        } catch (Exception exp) {

        }
        return ni;
    }

    /**
     * Convert the date string in "yyyy-MM-dd'T'HH:mm:ss" format to a date
     * object in UTC timezone
     *
     * @param updatedDate date string
     * @return date
     */
    public static Date getDate(String updatedDate) {
        SimpleDateFormat simpleDateFormat;
        // The current time is the fallback. A null or unparseable string returns "now", so callers
        // cannot tell a failed parse from a real timestamp.
        Date tempDate = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The input is read as UTC, so "T12:00:00" becomes noon UTC whatever the device zone.
        // parse(String) reads only a leading match, so trailing text such as milliseconds or a
        // zone suffix is ignored.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            tempDate = simpleDateFormat.parse(updatedDate);


        } catch (ParseException e) {
            Log.v(TAG, "[ParseException:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        return tempDate;
    }

    /**
     * Converts a "yyyy-MM-dd'T'HH:mm" date string to the format
     * "dd-MMM-yyyy at h:mm a"
     *
     * @param dt date string
     * @return string representation of formated date
     */
    public static String formatterDateTime(String dt) {
        // The input format uses the device's default locale and zone. The outputs are in US
        // locale, and all three use the same default zone, so no time shift happens. "...T14:05"
        // gives a time part of "2:05 PM".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);

        try {
            // On a ParseException the assignment never happens and the original string is returned
            // unchanged.
            dt = "" + dateFormat.format(format.parse(dt)) + " at " + timeFormat.format(format.parse(dt));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return dt;
    }

    /**
     * Returns current datetime
     *
     * @return "yyyy-MM-dd'T'HH:mm:ss" formatted date
     */
    public static String getCurrentDateTime() {
        // Formatted in the device's default time zone, while getDate reads the same pattern as
        // UTC.
        Calendar currentDateTime = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String dt = "" + format.format(currentDateTime.getTime());
        return dt;
    }

    /**
     * Hides soft key board
     *
     * @param activity activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token. When nothing has focus the call does
        // nothing; flag 0 means no extra hide options.
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Sets touch listeners that hide the soft keyboard on the given view and
     * its children, except on EditText and Spinner views
     *
     * @param view     view
     * @param activity activity
     */
    public static void setupSurface(View view, final Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof Spinner)) {
            // Replaces any touch listener already set on the view.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks, scrolling and other
                    // handling on the view still happen after the keyboard hides.
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion happens for every ViewGroup, including a Spinner, which is itself a
            // ViewGroup. Its children therefore still get listeners even though the Spinner does
            // not.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupSurface(innerView, activity);
            }
        }
    }

    /**
     * Identifies the version of the application
     *
     * @param context context
     * @return version
     */
    public static String getApplicationVersion(Context context) {
        // Stays null if the package lookup fails, so callers must handle a null version.
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Method to enable updating of application
     *
     * @param currentActivity activity
     */
    public static void openUpdateURL(Activity currentActivity) {
        String appPackageName = currentActivity.getPackageName();
        try {
            // The "market" scheme opens an installed store app. If no app handles it,
            // ActivityNotFoundException switches to the Play Store web page, and that second start
            // is not guarded.
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Generate notification for the given message
     *
     * @param context context
     * @param message push notification message
     * @param bundle  bundle
     */
    public static void generateNotification(Context context, String message, Bundle bundle) {
        // On API 26 and up the channel must exist before notifying. The same id is used on every
        // call, and the message text is passed as the channel name.
        String CHANNEL_ID = "channel_01";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, message, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        } else {
            // Before API 26 there are no channels, so the builder takes only the context.
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        }

        // Lights, vibration and sound set on the builder take effect only before API 26; on later
        // versions the channel's own settings apply.
        notificationBuilder.setLights(Color.BLUE, 500, 500);
        // The pattern alternates wait and vibrate in milliseconds: wait 500, vibrate 500, wait
        // 500, vibrate 500, wait 500. This needs the VIBRATE permission where it applies.
        long[] pattern = {500, 500, 500, 500, 500};
        notificationBuilder.setVibrate(pattern);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(alarmSound);

        Intent notificationIntent;
        // The tap target follows the brand's bottom-tab setting, so both activities must read the
        // same extras.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            notificationIntent = new Intent(context, FragmentHostActivity.class);
        } else {
            notificationIntent = new Intent(context, MainActivity.class);
        }
        Intent localIntent = null;
        if (bundle != null) {
            // MessageID is checked before OfferID, so a bundle with both is handled as a message.
            // Missing boolean extras read as false.
            if (bundle.containsKey("MessageID")) {
                Log.d(TAG, "MessageID received : " + bundle.getString("MessageID"));
                notificationIntent.putExtra("is_push_notification_data", bundle.getBoolean("is_push_notification_data"));
                notificationIntent.putExtra("is_beacon_notification_data", bundle.getBoolean("is_beacon_notification_data"));
                notificationIntent.putExtra("MessageID", bundle.getString("MessageID"));
                // SINGLE_TOP with CLEAR_TOP reuses a running instance on top, which receives the
                // intent through onNewIntent. NEW_TASK lets the activity start from a non-activity
                // context.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // This local broadcast is sent when the notification is posted, not when it is
                // tapped, so a listening messages screen can refresh at once.
                localIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");
            } else if (bundle.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + bundle.getString("OfferID"));
                notificationIntent.putExtra("is_push_notification_data", bundle.getBoolean("is_push_notification_data"));
                notificationIntent.putExtra("is_beacon_notification_data", bundle.getBoolean("is_beacon_notification_data"));
                notificationIntent.putExtra("OfferID", bundle.getString("OfferID"));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                localIntent = new Intent()
                        .setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");
            } else {
                // Neither id is present, so the extras are set to false explicitly. The flags here
                // omit NEW_TASK, unlike the two id branches.
                Log.d(TAG, "No MessageID nor OfferID received!! ");
                notificationIntent.putExtra("is_push_notification_data", false);
                notificationIntent.putExtra("is_beacon_notification_data", false);
                notificationIntent.putExtra("is_notification_load_on_message_fragment", false);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {

            notificationIntent.putExtra("is_push_notification_data", false);
            notificationIntent.putExtra("is_beacon_notification_data", false);
            notificationIntent.putExtra("is_notification_load_on_message_fragment", false);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (localIntent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    localIntent);
        }

        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // extras of pending intents from earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = notificationBuilder.setContentIntent(pendingIntent).build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Issue the notification
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Increment the notification id for the next notification
        NOTIFICATION_ID++;
    }


    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String message) {
        // Dialogs shown through this overload are cancelable.
        displayAlertDialog(fragmentManager, customAlertDialogListener, customAlertDialogType, message, true);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String message, boolean isCancelable) {
        // An empty map adds no extra arguments, and the pay flag is false.
        displayAlertDialog(fragmentManager, customAlertDialogListener, customAlertDialogType, message, isCancelable, new HashMap<String, String>(0), false);

    }

    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String message, boolean isCancelable, boolean isAndroidPayEnabled) {
        displayAlertDialog(fragmentManager, customAlertDialogListener, customAlertDialogType, message, isCancelable, new HashMap<String, String>(0), isAndroidPayEnabled);

    }
    /**
     * Only a fully mounted, writable state counts; a read-only mount returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Saves the bitmap as a JPEG in the external cache, or the internal cache
     * when external storage is not mounted
     *
     * @param context     context
     * @param imageToSave image to save
     * @return uri of the saved file, or null if saving failed
     */
    public static Uri saveImageToCache(Context context, Bitmap imageToSave) {

        // Returns null when any IOException occurs. Each call creates a new timestamped file and
        // never deletes earlier ones.
        Uri selectedImageUri = null;
        try {
            File selectedImageFile;
            if (isExternalStorageWritable()) {
                selectedImageFile = new File(context.getExternalCacheDir(), "selected_image_" + System.currentTimeMillis() + ".jpg");
            } else {
                selectedImageFile = new File(context.getCacheDir(), "selected_image_" + System.currentTimeMillis() + ".jpg");
            }

            selectedImageFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(selectedImageFile);
            // JPEG at quality 60 trades image detail for a smaller file.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
            selectedImageUri = Uri.fromFile(selectedImageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return selectedImageUri;
    }


    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String message, boolean isCancelable, Map<String, String> additionalData, boolean isAndroidPayEnabled) {
        Bundle bundleDialogArguments = new Bundle();
        bundleDialogArguments.putSerializable("custom_alert_dialog_type", customAlertDialogType);
        // Extra entries go in before the message. A non-null message therefore wins over an extra
        // that uses the key "custom_alert_dialog_message_text".
        if (additionalData != null && additionalData.size() > 0) {
            for (String key : additionalData.keySet()) {
                bundleDialogArguments.putString(key, additionalData.get(key));
            }
        }
        if (message != null) {
            bundleDialogArguments.putString("custom_alert_dialog_message_text", message);
        }
        CustomAlertDialog customAlertDialog = new CustomAlertDialog();
        customAlertDialog.setCustomAlertDialogListener(customAlertDialogListener);
        customAlertDialog.setCancelable(isCancelable);
        customAlertDialog.setArguments(bundleDialogArguments);
        customAlertDialog.setIsAndroidPayEnabled(isAndroidPayEnabled);
        // All dialogs share one tag, so while a visible dialog holds that tag a new request is
        // dropped, not queued. A null fragmentManager shows nothing.
        if (fragmentManager != null && (fragmentManager.findFragmentByTag("custom_alert_dialog_tag") == null) && !customAlertDialog.isShowing()) {
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        } else if (fragmentManager != null && fragmentManager.findFragmentByTag("custom_alert_dialog_tag") != null && !fragmentManager.findFragmentByTag("custom_alert_dialog_tag").isVisible() && !customAlertDialog.isShowing()) {
            // a dialog with this tag exists but is not visible
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        }
    }

    public static void forceRemoveCustomDialog(FragmentManager fragmentManager) {
        // Assumes any fragment under the shared tag is a CustomAlertDialog. The remove is
        // committed asynchronously and throws if the state has already been saved.
        CustomAlertDialog dialogFrg = (CustomAlertDialog) fragmentManager.findFragmentByTag("custom_alert_dialog_tag");
        if (dialogFrg != null) {
            fragmentManager.beginTransaction().remove(dialogFrg).commit();
        }
    }

    public static void forceSignOut(Activity activity) {
        if(activity != null) {
            // clear memory cached session token
            IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();

            SharedPreferences userSharedPreferences = activity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userSharedPreferences.edit();
            editor.clear();
            editor.commit();

            // Only the DEFAULT and HOME_SCREEN_FIRST login flows start a new screen. Any other
            // flow just finishes the current activity.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent i = new Intent(activity, SignInActivity.class);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                activity.startActivity(i);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                Intent i = new Intent(activity, StarterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
            activity.finish();
        }
    }

    public static Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable can be saved. Vector, colour and null drawables return null before
        // any file is written.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to default external storage directory
        Uri bmpUri = null;
        try {
            // Writes to the public Downloads folder, which may need storage permission on older
            // API levels. PNG is lossless, so the quality value 90 has no effect.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Same steps as the ImageView version minus the drawable check; the bitmap must be non-null.
     */
    public static Uri getLocalBitmapUri(Bitmap bitmapImage) {
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Builds a device identifier from the wlan0 MAC address (API 23 and up) or
     * the telephony device id, falling back to the build serial or ANDROID_ID,
     * and returns it as a UUID string derived from its hash code.
     *
     * @param context context
     * @return device identifier, or null if none could be read
     */
    public static String getUniqueDeviceID(Context context) {
        String uniqueDeviceId = null;
        // From API 23 the identifier comes from the wlan0 interface, through getMacAddress. Below
        // that it is the telephony device id, which needs the phone-state permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo.getMacAddress().equals("02:00:00:00:00:00")) {
                }
                // read the mac address from the network interface
                uniqueDeviceId = CommonUtils.getMacAddress();
            }
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                uniqueDeviceId = tm.getDeviceId();
            }
        }

        // The fallback runs when the first source gives null or an empty string; getMacAddress
        // returns "" when it fails.
        if ((uniqueDeviceId == null) || (uniqueDeviceId.equals(""))) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                uniqueDeviceId = Build.SERIAL;
            }
            // use the android_id
            if ((uniqueDeviceId == null || Build.UNKNOWN.equals(uniqueDeviceId)) && (Build.VERSION.SDK_INT > 8)) {
                // ANDROID_ID is read when the serial is null or the unknown placeholder. Any other
                // serial is kept, and so is the placeholder when there is no ANDROID_ID.
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    uniqueDeviceId = androidId;
                }
            }
        }

        // A UUID is built from the 32-bit hash. If the hash is 1, the high part is 1 and the low
        // part is (1 << 32) | 1, giving "00000000-0000-0001-0000-000100000001". Only 32 bits carry
        // over, so different ids with equal hash codes give the same result.
        if ((uniqueDeviceId != null) && (!uniqueDeviceId.equalsIgnoreCase(""))) {
            UUID uuid = new UUID(uniqueDeviceId.hashCode(), ((long) uniqueDeviceId.hashCode() << 32) | uniqueDeviceId.hashCode());
            uniqueDeviceId = uuid.toString();
        }

        return uniqueDeviceId;
    }

    private static String getMacAddress() {
        try {
            // Any failure while listing interfaces, such as a SocketException, falls to the catch
            // and returns "".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                // Only the interface named "wlan0" is read; the first such match decides the
                // result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // toHexString does not zero-pad, so byte 0x0A appears as "a" rather than "0a",
                    // and the output may differ from the usual two-digit MAC form.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (res1.length() > 0) {
                    // Removes the trailing colon left after the last byte.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
            return "";
        } catch (Exception ex) {
        }
        return "";
    }


    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no phone radio reports PHONE_TYPE_NONE and gives false.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isStringEmpty(String string) {
        // The literal text "null" in any case, such as "NULL", counts as empty, but whitespace
        // such as " " does not.
        return string == null || string.isEmpty() || string.equalsIgnoreCase("null");
    }

    public static void setTextViewStyle(Context context, TextView trackingTextView, TextViewUtils.TextViewTypes type) {
        // Spacing is read before the null check, so the font manager is consulted even when there
        // is no view to style.
        float space = CustomFontAssetsManager.getInstance().getSpacing(context, type);
        if (trackingTextView != null) {
            trackingTextView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, type));

            // Letter spacing is kept only when the brand enables it and the API level is at least
            // 22; otherwise space is forced to 0 and no spacing is applied.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLetterSpacingEnabledOnTextViews() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                //continue with spaces
            } else {
                space = 0.0F;
            }

            if (space > 0.0F) {
                // A configured spacing of 50 becomes 0.05, the em fraction that setLetterSpacing
                // expects.
                float scaledSpace = space / 1000.0F; // spacing is configured in thousandths of an em
                trackingTextView.setLetterSpacing(scaledSpace);
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLiningNumbersEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // "lnum" turns on the OpenType lining-figures feature, so digits sit on the
                // baseline at cap height. This needs API 21 and the brand flag.
                trackingTextView.setFontFeatureSettings("lnum");
            }
        }
    }

    /**
     * Kept in the separate "AppData" file, so forceSignOut, which clears only "myPreference", does
     * not reset it.
     */
    public static void setFirstLaunch(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "AppData", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean("isLauncedTime", true);
        prefEditor.commit();
    }

    public static boolean isFirstLaunch(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "AppData", Context.MODE_PRIVATE);
        // Reads the same "isLauncedTime" key that setFirstLaunch writes, so the spelling must
        // match exactly. Until that key is stored, this returns true.
        boolean isLaunced = sharedPref.getBoolean(
                "isLauncedTime", false);
        if(isLaunced)
        {
            return false;
        }else
            return true;
    }


}
