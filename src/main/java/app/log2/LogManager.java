/*
 * Sets up the TLog logger so every record goes both to logcat and to a daily text file in a logs
 * folder. initLogAsync hands the work to a background dispatcher, and initLogSafely catches any
 * failure so it cannot crash the caller. initTLog resolves the folder through getLogDirectory and
 * installs a logger only if a folder was found.
 */
package app.log2;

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

import dispatch.AppDispatchers;

import org.telegram.messenger.ApplicationLoader;

public abstract class LogManager {


    /**
     * 依次尝试外部存储、缓存目录和内部文件目录
     *
     * @return 日志文件夹，全部失败时为 null
     */
    public static File getLogDirectory() {
        // If external storage is mounted but getExternalFilesDir returns null, the null access
        // throws here and the catch moves on to the cache folder.
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalRoot = ApplicationLoader.applicationContext.getExternalFilesDir(null);
                File logDir = new File(externalRoot.getAbsolutePath() + "/logs");
                logDir.mkdirs();
                return logDir;
            }
        } catch (Exception ignored) {

        }
        try {
            // The files folder below is tried only if building this cache path throws. Whether
            // mkdirs succeeded is not checked, so a path can be returned even when the folder was
            // not created.
            File logDir = new File(ApplicationLoader.applicationContext.getCacheDir() + "/logs");
            logDir.mkdirs();
            return logDir;
        } catch (Exception e) {
            try {
                File logDir = new File(ApplicationLoader.applicationContext.getFilesDir() + "/logs");
                logDir.mkdirs();
                return logDir;
            } catch (Exception e1) {
                ApplicationLoader.appCenterLog(new RuntimeException("can't create logs directory"));
                return null;
            }
        }
    }

    public static void initTLog(Context context) {
        // The interceptor is shared by both appenders. It adds the "TLog:" prefix to each record's
        // tag and returns true for every record.
        final Interceptor interceptor = new Interceptor() {
            @Override
            public boolean intercept(LogData logData) {
                logData.tag = "TLog:" + logData.tag;
                return true;
            }
        };
        final AndroidPrinterAppender androidPrinterAppender = new AndroidPrinterAppender.Builder()
                .setLevel(Log.DEBUG)
                .addInterceptor(interceptor)
                .create();
        final File directory = getLogDirectory();
        // With no usable folder the method returns before TLog.setLogger, so no logger is
        // installed at all, not even the logcat one.
        if (directory == null) {
            return;
        }
        final String bufferFilePath = directory.getAbsolutePath() + File.separator + ".logCache";
        // The date is read once, at setup time. Records written after the day changes still go to
        // the same file until initTLog runs again.
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        final String logFilePath = directory.getAbsolutePath() + File.separator + "lanmerex-log-" + date + ".txt";
        // A buffer size of 500 * 1024 is 512000 bytes. Records are staged in the hidden .logCache
        // file next to the log before they are flushed.
        final FileAppender fileAppender = new FileAppender.Builder(context)
                .setLogFilePath(logFilePath)
                .setLevel(Log.DEBUG)// 日志等级 , 低于改日志等级的都不会写入
                .addInterceptor(interceptor)
                .setBufferFilePath(bufferFilePath)
                .setFormatter(new DateFileFormatter())  //设置格式化输出器
                .setCompress(false) //  是否采用zip压缩方式存储本地日志
                .setBufferSize(500 * 1024) //超过缓存大小阈值, 刷新缓冲区
                .create();
        TLog.setLogger(new AppenderLogger.Builder()
                .addAppender(androidPrinterAppender)
                .addAppender(fileAppender)
                .create());
    }

    public static void initLogAsync(Context context) {
        // The application context is read on the calling thread, before the work is handed to the
        // background dispatcher.
        Context applicationContext = context.getApplicationContext();
        AppDispatchers.execute2(() -> initLogSafely(applicationContext, context));
    }

    private static void initLogSafely(Context applicationContext, Context fallbackContext) {
        try {
            // If getApplicationContext returned null, the context originally passed in is used
            // instead.
            initTLog(applicationContext == null ? fallbackContext : applicationContext);
        } catch (Throwable e) {
            // Catching Throwable means any setup error, even an Error, is only reported to logcat
            // and logging stays off.
            Log.e("LogInit", "Failed to initialize file logging", e);
        }
    }
}
