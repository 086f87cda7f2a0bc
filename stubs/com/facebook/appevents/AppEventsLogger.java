// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents). The served facebook-core
// throws without a registered Facebook app id and would call Facebook's servers with one, so
// this stand-in only records the activation in android.util.Log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * Registers no activity lifecycle tracking, unlike the SDK.
     */
    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }
}
