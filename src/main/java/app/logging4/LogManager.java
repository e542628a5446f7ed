/*
 * Sets up app logging by choosing a writable logs directory and installing a TLog logger that
 * sends every entry both to logcat and to a dated text file there. initLoggingAsync queues
 * initTLog on Schedules.uiWorker, and initTLog depends on getLogDir, giving up entirely when it
 * returns null.
 */
package app.logging4;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lanmerex.tlog.LogData;
import com.lanmerex.tlog.TLog;
import com.lanmerex.tlog.appender.AndroidPrinterAppender;
import com.lanmerex.tlog.appender.FileAppender;
import com.lanmerex.tlog.formatter.DateFileFormatter;
import com.lanmerex.tlog.interceptor.Interceptor;
import com.lanmerex.tlog.logger.AppenderLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.Schedules;

public abstract class LogManager {

    /**
     * Tries external files, then cache, then internal files, each with a logs subfolder; it moves
     * on only when a step throws, since mkdirs results are not checked. A null
     * getExternalFilesDir, for example, throws at getAbsolutePath and falls through to the cache
     * directory.
     */
    public static File getLogDir() {
        File result;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File external = ApplicationLoader.applicationContext.getExternalFilesDir(null);
                result = new File(external.getAbsolutePath() + "/logs");
                result.mkdirs();
                return result;
            }
        } catch (Exception ignored) {
        }
        try {
            result = new File(ApplicationLoader.applicationContext.getCacheDir() + "/logs");
            result.mkdirs();
            return result;
        } catch (Exception ignored) {
        }
        try {
            result = new File(ApplicationLoader.applicationContext.getFilesDir() + "/logs");
            result.mkdirs();
            return result;
        } catch (Exception e) {
            ApplicationLoader.appCenterLog(new RuntimeException("can't create logs directory"));
        }
        return null;
    }

    public static void initTLog(Context context) {
        // One interceptor is shared by both appenders, so console and file entries get the same
        // TLog: tag prefix.
        Interceptor interceptor = new Interceptor() {
            @Override
            public boolean intercept(LogData logData) {
                logData.tag = "TLog:" + logData.tag;
                return true;
            }
        };

        // android print appender
        AndroidPrinterAppender printerAppender = new AndroidPrinterAppender.Builder()
                .setLevel(Log.DEBUG)
                .addInterceptor(interceptor)
                .create();

        File logDir = getLogDir();
        // Returning here skips TLog.setLogger, so without a directory not even the logcat appender
        // is installed.
        if (logDir == null) {
            return;
        }
        String bufferCachePath = logDir.getAbsolutePath() + File.separator + ".logCache";
        // The date is read once here, so the process keeps writing to the file named for the day
        // logging was initialised.
        String time = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String logFilePath = logDir.getAbsolutePath() + File.separator + "lanmerex-log-" + time + ".txt";

        // file appender
        FileAppender fileAppender = new FileAppender.Builder(context)
                .setLogFilePath(logFilePath)
                .setLevel(Log.DEBUG)
                .addInterceptor(interceptor)
                .setBufferFilePath(bufferCachePath)
                .setFormatter(new DateFileFormatter())
                .setCompress(false)
                .setBufferSize(500 * 1024)
                .create();

        TLog.setLogger(new AppenderLogger.Builder().addAppender(printerAppender).addAppender(fileAppender).create());
    }

    public static void initLoggingAsync(Context context) {
        // The application context is preferred so the queued task does not hold the caller's
        // context; any Throwable is caught and only logged to logcat.
        Context applicationContext = context.getApplicationContext();
        Schedules.uiWorker.execute(() -> {
            try {
                initTLog(applicationContext != null ? applicationContext : context);
            } catch (Throwable e) {
                Log.e("LogInit", "Failed to initialize file logging", e);
            }
        });
    }
}
