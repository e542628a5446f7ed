/*
 * Log appender configured through its Builder. The builder collects a level and any interceptors,
 * and create() passes itself to the constructor, which applies both through the base-class
 * setters.
 */
package com.lanmerex.tlog.appender;

import com.lanmerex.tlog.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

public class AndroidPrinterAppender extends AbsAppender {

    public AndroidPrinterAppender(Builder builder) {
        super();
        setLevel(builder.level);
        addInterceptor(builder.interceptors);
    }

    @Override
    public void doAppend(int level, String tag, String log) {
    }

    public static class Builder {

        /**
         * This level applies when setLevel is never called.
         */
        private int level = 2;
        private List<Interceptor> interceptors;

        public Builder() {
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // The list is created only on the first add. If no interceptor is added, the
            // constructor receives null.
            if (interceptors == null)
                interceptors = new ArrayList<>();
            interceptors.add(interceptor);
            return this;
        }

        public AndroidPrinterAppender create() {
            return new AndroidPrinterAppender(this);
        }
    }

}
