/* Stand-in for the Facebook Android SDK's AppEventsLogger: no app events are sent from here. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
    }
}
