package com.lanmerex.tlog.logger;

/** Where TLog sends its lines. Levels are android.util.Log's (VERBOSE 2 .. ERROR 6). */
public interface Logger {

    void println(int logLevel, String tag, String msg);

    void flush();

    void release();
}
