/*
 * Fans each log line out to a list of appenders in the order they were added. println passes
 * level, tag and message to every appender, and flush and release are passed on the same way.
 * release also empties the list, so later calls reach nothing until appenders are added again.
 */
package com.lanmerex.tlog.logger;

import com.lanmerex.tlog.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class AppenderLogger implements Logger {

    private List<Appender> appenderList = new ArrayList<>();

    /**
     * Null appenders are dropped silently, while duplicates are kept and get every line twice.
     */
    public void addAppender(Appender a) {
        if (a != null) {
            appenderList.add(a);
        }
    }

    @Override
    public void flush() {
        for(Appender appender : appenderList){
            appender.flush();
        }
    }

    public List<Appender> getAppenderList() {
        return appenderList;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        if (appenderList != null) {
            for (Appender appender : appenderList) {
                appender.append(logLevel, tag, msg);
            }
        }

    }

    @Override
    public void release() {
        for(Appender appender : appenderList){
            appender.release();
        }
        appenderList.clear();
    }

    public static class Builder {
        private AppenderLogger logger = new AppenderLogger();


        public Builder addAppender(Appender a) {
            logger.addAppender(a);
            return this;
        }

        public AppenderLogger create() {
            return logger;
        }
    }
}
