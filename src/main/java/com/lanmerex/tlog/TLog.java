package com.lanmerex.tlog;

import android.util.Log;

import com.lanmerex.tlog.logger.Logger;

/**
 * The app's log facade. Lines go to the logger set with setLogger (the app's appenders, such as
 * the log file that gets uploaded); until one is set they go to the system log.
 */
public final class TLog {

    private static final String DEFAULT_TAG = "TLog";

    private static volatile Logger logger;

    private TLog() {
    }

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void d(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    public static void e(Throwable throwable) {
        println(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(throwable));
    }

    /** Writes out what the logger holds back (before its file is uploaded). */
    public static void flush() {
        Logger current = logger;
        if (current != null) {
            current.flush();
        }
    }

    private static void println(int level, String tag, String msg) {
        Logger current = logger;
        if (current != null) {
            current.println(level, tag, String.valueOf(msg));
        } else {
            Log.println(level, tag, String.valueOf(msg));
        }
    }
}
