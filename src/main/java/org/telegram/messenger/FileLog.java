package org.telegram.messenger;

import android.util.Log;

/**
 * The program's log: debug lines and errors go to the Android log under the tag "tmessages".
 */
public class FileLog {

    private static final String TAG = "tmessages";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void e(Throwable e, boolean logToAppCenter) {
        e(e);
    }

    public static void d(String message) {
        if (BuildVars.LOGS_ENABLED) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        if (BuildVars.LOGS_ENABLED) {
            Log.w(TAG, message);
        }
    }
}
