/*
 * Writes messages to Logcat at debug level under one fixed tag.
 */
package debug.log;

import android.util.Log;

/**
 * Writes debug messages to the log.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
