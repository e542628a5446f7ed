/*
 * Supplies a single process-wide executor service, created once in the static initializer from the
 * shared provider with a thread factory labelled GAC_Executor; getExecutor always returns that
 * same instance.
 */
package com.google.android.gms.common.api.internal;

import java.util.concurrent.ExecutorService;

import concurrent.LabeledThreadFactory;
import app.rpc.ExecutorProviderHolder;

public abstract class GacExecutors {
    public static final ExecutorService executor;

    public static ExecutorService getExecutor() {
        return executor;
    }

    static {
        executor = ExecutorProviderHolder.getProvider().newThreadPool(2, new LabeledThreadFactory("GAC_Executor"), 2);
    }
}
