/*
 * Thread-local that lazily creates the TraceContext for each thread, flagged with whether that
 * thread is the main thread, and registers it in the shared thread map.
 */
package com.google.android.gms.internal.measurement;

public final class ThreadTracerHolder extends ThreadLocal {
    @Override
    public final Object initialValue() {
        TraceContext runnable = new TraceContext(ThreadChecks.isMainThread(Thread.currentThread()));
        Thread currentThread = Thread.currentThread();
        // The map is shared across threads, so the put happens under its lock.
        synchronized (TraceState.getThreadMap()) {
            TraceState.getThreadMap().put(currentThread, runnable);
        }
        return runnable;
    }
}
