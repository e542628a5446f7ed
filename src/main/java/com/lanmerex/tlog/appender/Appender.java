package com.lanmerex.tlog.appender;

/** One output of an AppenderLogger (logcat, a file). */
public interface Appender {

    void append(int logLevel, String tag, String msg);

    void flush();

    void release();
}
