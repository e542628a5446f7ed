package com.lanmerex.tlog.interceptor;

import com.lanmerex.tlog.LogData;

/** Sees each line before an appender writes it; may change it. Returning false drops the line. */
public interface Interceptor {

    boolean intercept(LogData logData);
}
