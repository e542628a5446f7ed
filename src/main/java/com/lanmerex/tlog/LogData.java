package com.lanmerex.tlog;

/**
 * One log line on its way to an appender. Interceptors may change its fields (for example prefix
 * the tag) or drop it.
 */
public class LogData {

    public int logLevel;
    public String tag;
    public String msg;

    public LogData(int logLevel, String tag, String msg) {
        this.logLevel = logLevel;
        this.tag = tag;
        this.msg = msg;
    }
}
