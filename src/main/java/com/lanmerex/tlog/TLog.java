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

import org.telegram.messenger.AndroidUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own log: every line goes to logcat and is kept in memory until {@link #flush()} (or a
 * full buffer) appends it to the day's file {@code lanmerex-log-yyyyMMdd.log} in the program's log
 * folder, which LogHelper packs and uploads.
 */
public final class TLog {

    public static final String FILE_PREFIX = "lanmerex-log-";
    private static final int MAX_PENDING = 64;
    private static final List<String> pending = new ArrayList<>();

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

    public static void d(String tag, String message) {
        Log.d(tag, message);
        append("D", tag, message);
    }

    public static void d(String message) {
        d("TLog", message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        append("I", tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
        append("W", tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        append("E", tag, message);
    }

    public static void e(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        e("TLog", trace.toString());
    }

    private static void append(String level, String tag, String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + tag + ": " + message;
        boolean full;
        synchronized (pending) {
            pending.add(line);
            full = pending.size() >= MAX_PENDING;
        }
        if (full) {
            flush();
        }
    }

    /** Writes the lines kept so far to today's log file. */
    public static void flush() {
        List<String> lines;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        File dir = AndroidUtilities.getLogsDir();
        if (dir == null) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, FILE_PREFIX + day + ".log"), true)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.e("TLog", "flush failed", e);
        }
    }
}
