package com.lanmerex.tlog.appender;

import com.lanmerex.tlog.LogData;
import com.lanmerex.tlog.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * An appender with a minimum level and a chain of interceptors: append drops lines below the
 * level, runs the interceptors in order (any of them may drop the line) and hands what is left to
 * doAppend.
 */
public abstract class AbsAppender implements Appender {

    private int level = android.util.Log.VERBOSE;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** Adds the interceptors in their order; null adds none. */
    public void addInterceptor(List<Interceptor> interceptors) {
        if (interceptors != null) {
            this.interceptors.addAll(interceptors);
        }
    }

    @Override
    public void append(int logLevel, String tag, String msg) {
        if (logLevel < level) {
            return;
        }
        LogData data = new LogData(logLevel, tag, msg);
        for (Interceptor interceptor : interceptors) {
            if (!interceptor.intercept(data)) {
                return;
            }
        }
        doAppend(data.logLevel, data.tag, data.msg);
    }

    protected abstract void doAppend(int logLevel, String tag, String msg);

    @Override
    public void flush() {
    }

    @Override
    public void release() {
    }
}
