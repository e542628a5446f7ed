package com.lanmerex.tlog.logger;

/**
 * Where TLog sends its lines: println gets the level (android.util.Log's values), tag and message;
 * flush writes out anything held back; release lets go of what the logger holds.
 */
public interface Logger {

    void println(int logLevel, String tag, String msg);

    void flush();

    void release();
}
