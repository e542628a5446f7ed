package com.lanmerex.tlog.appender;

import android.content.Context;

import com.lanmerex.tlog.formatter.DateFileFormatter;
import com.lanmerex.tlog.formatter.Formatter;
import com.lanmerex.tlog.interceptor.Interceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Writes log lines to a file. Lines first go to the buffer file (so they survive a crash); when
 * the buffer passes bufferSize bytes, or on flush, its content is appended to the log file (gzip
 * members when compress is set) and the buffer starts empty again.
 */
public class FileAppender extends AbsAppender {

    private final File logFile;
    private final File bufferFile;
    private final Formatter formatter;
    private final boolean compress;
    private final int bufferSize;
    private final Object lock = new Object();

    protected FileAppender(Builder builder) {
        setLevel(builder.level);
        addInterceptor(builder.interceptors);
        logFile = new File(builder.logFilePath);
        bufferFile = new File(builder.bufferFilePath != null ? builder.bufferFilePath
                : new File(builder.context.getFilesDir(), ".logCache").getAbsolutePath());
        formatter = builder.formatter != null ? builder.formatter : new DateFileFormatter();
        compress = builder.compress;
        bufferSize = builder.bufferSize;
        // What a previous run left in the buffer goes to the log first.
        flush();
    }

    @Override
    protected void doAppend(int logLevel, String tag, String msg) {
        byte[] line = formatter.format(logLevel, tag, msg).getBytes(StandardCharsets.UTF_8);
        synchronized (lock) {
            try {
                ensureParent(bufferFile);
                try (OutputStream out = new FileOutputStream(bufferFile, true)) {
                    out.write(line);
                }
            } catch (IOException ignore) {
                return;
            }
            if (bufferFile.length() >= bufferSize) {
                moveBufferToLog();
            }
        }
    }

    /** Asks for the buffer to be written to the log file now; false when that failed. */
    public boolean requestFlush() {
        synchronized (lock) {
            return moveBufferToLog();
        }
    }

    @Override
    public void flush() {
        requestFlush();
    }

    @Override
    public void release() {
        flush();
    }

    public File getLogFile() {
        return logFile;
    }

    private boolean moveBufferToLog() {
        if (!bufferFile.exists() || bufferFile.length() == 0) {
            return true;
        }
        try {
            ensureParent(logFile);
            try (InputStream in = new FileInputStream(bufferFile);
                 OutputStream file = new FileOutputStream(logFile, true);
                 OutputStream out = compress ? new GZIPOutputStream(file) : file) {
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) > 0) {
                    out.write(chunk, 0, read);
                }
            }
            new FileOutputStream(bufferFile).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void ensureParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static class Builder {

        private final Context context;
        private String logFilePath;
        private String bufferFilePath;
        private int level = android.util.Log.VERBOSE;
        private List<Interceptor> interceptors;
        private Formatter formatter;
        private boolean compress;
        private int bufferSize = 4096;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setBufferFilePath(String bufferFilePath) {
            this.bufferFilePath = bufferFilePath;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptors == null) {
                interceptors = new ArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public FileAppender create() {
            if (logFilePath == null) {
                throw new IllegalArgumentException("logFilePath is required");
            }
            return new FileAppender(this);
        }
    }

    /** Whether the log file can be written: its folder exists (or is made now) and is writable. */
    public boolean isAvailable() {
        File dir = logFile.getAbsoluteFile().getParentFile();
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
