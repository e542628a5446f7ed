package com.lanmerex.tlog.formatter;

/** Turns one log line into the text a file appender writes. */
public interface Formatter {

    String format(int logLevel, String tag, String msg);
}
