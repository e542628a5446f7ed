/*
 * Forwards messages to android.util.Log only when their priority passes one process-wide threshold
 * held in the static level field, which every method reads through isLoggable.
 */
package app.logging3;

import android.util.Log;

/**
 * Simple logging class
 */
public abstract class AppLog {

    public static int level;

    static {
        // The default of WARN drops verbose, debug and info calls until setLevel lowers it.
        level = Log.WARN;
    }

    public static void verbose(String tag,String text) {
        if(isLoggable(Log.VERBOSE)) {
            Log.v(tag, text);
        }
    }

    public static void debug(String tag, String text, Throwable t) {
        if(isLoggable(Log.DEBUG)) {
            Log.d(tag, text, t);
        }
    }

    public static void debug(String tag, String text) {
        if(isLoggable(Log.DEBUG)) {
            Log.d(tag, text);
        }
    }

    public static void error(String tag,String text) {
        if(isLoggable(Log.ERROR)) {
            Log.e(tag, text);
        }
    }

    public static void error(String tag,String text,Throwable t) {
        if(isLoggable(Log.ERROR)) {
            Log.e(tag, text, t);
        }
    }

    public static void info(String tag,String text,Throwable t) {
        if(isLoggable(Log.INFO)) {
            Log.i(tag, text, t);
        }
    }

    public static void info(String tag,String text) {
        if(isLoggable(Log.INFO)) {
            Log.i(tag, text);
        }
    }

    public static boolean isLoggable(int level0) {
        // Log priorities rise from VERBOSE to ERROR, so with level at WARN, isLoggable(Log.INFO)
        // is false and isLoggable(Log.ERROR) is true.
        return level <= level0;
    }

    /**
     * Any int is accepted; Log.ASSERT silences every method here.
     */
    public static void setLevel(int level0) {
        level = level0;
    }

    public static void verbose(String tag,String text,Throwable t) {
        if(isLoggable(Log.VERBOSE)) {
            Log.v(tag, text, t);
        }
    }

    public static void warn(String tag,String text) {
        if(isLoggable(Log.WARN)) {
            Log.w(tag, text);
        }
    }
}
