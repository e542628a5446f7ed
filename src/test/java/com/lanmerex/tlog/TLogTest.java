package com.lanmerex.tlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lanmerex.tlog.appender.FileAppender;
import com.lanmerex.tlog.logger.AppenderLogger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreLogcat() {
        TLog.setLogger(null);
    }

    /** Lines below the appender's level and lines an interceptor refuses are not written; the rest reach the file on flush, changed by the interceptors. */
    @Test
    public void fileAppenderKeepsLevelAndInterceptorsAndWritesOnFlush() throws Exception {
        File log = new File(folder.getRoot(), "logs/app.txt");
        FileAppender appender = new FileAppender.Builder(RuntimeEnvironment.getApplication())
                .setLogFilePath(log.getAbsolutePath())
                .setBufferFilePath(new File(folder.getRoot(), ".logCache").getAbsolutePath())
                .setLevel(Log.INFO)
                .addInterceptor(data -> !data.msg.contains("secret"))
                .addInterceptor(data -> {
                    data.tag = "TLog:" + data.tag;
                    return true;
                })
                .setBufferSize(1 << 20)
                .create();
        TLog.setLogger(new AppenderLogger.Builder().addAppender(appender).create());

        TLog.d("Net", "debug line");
        TLog.w("Net", "the secret token");
        TLog.e("Net", "request failed");
        assertFalse(log.exists());

        TLog.flush();
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(1, text.split("\n").length);
        assertTrue(text, text.trim().endsWith("E/TLog:Net: request failed"));
    }

    /** A full buffer goes to the log without a flush. */
    @Test
    public void fullBufferIsWrittenToTheLog() throws Exception {
        File log = new File(folder.getRoot(), "app.txt");
        FileAppender appender = new FileAppender.Builder(RuntimeEnvironment.getApplication())
                .setLogFilePath(log.getAbsolutePath())
                .setBufferFilePath(new File(folder.getRoot(), ".buf").getAbsolutePath())
                .setBufferSize(100)
                .create();
        appender.append(Log.INFO, "T", "0123456789012345678901234567890123456789");
        assertFalse(log.exists());
        appender.append(Log.INFO, "T", "0123456789012345678901234567890123456789");
        assertEquals(2, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n").length);
    }
}
