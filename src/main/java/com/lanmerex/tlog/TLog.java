package com.lanmerex.tlog;

import android.util.Log;

import com.lanmerex.tlog.logger.Logger;

/**
 * The app's log: static d/i/w/e that go to the installed Logger (the log managers install one
 * writing to logcat and a file). Until one is installed, lines go to logcat.
 */
public final class TLog {

    private static final String DEFAULT_TAG = "TLog";

    private static final Logger LOGCAT = new Logger() {
        @Override
        public void println(int logLevel, String tag, String msg) {
            Log.println(logLevel, tag, msg);
        }

        @Override
        public void flush() {
        }

        @Override
        public void release() {
        }
    };

    private static volatile Logger logger = LOGCAT;

    private TLog() {
    }

    /** Installs logger (null goes back to logcat); the previous one is not released. */
    public static void setLogger(Logger newLogger) {
        logger = newLogger != null ? newLogger : LOGCAT;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void flush() {
        logger.flush();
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

    public static void e(String msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(Throwable throwable) {
        println(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    private static void println(int level, String tag, String msg) {
        logger.println(level, tag != null ? tag : DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }
}
