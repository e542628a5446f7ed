/*
 * The app's shared background executors: ioWorker for disk and network work, uiWorker for
 * start-up and UI-side preparation off the main thread, and single-thread executors that run
 * their tasks one at a time in submission order (config and profile files).
 */
package org.telegram.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Schedules {

    public static final ExecutorService ioWorker = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<>(), namedFactory("io"));

    public static final ExecutorService uiWorker = createSingleFreeExecutor("ui-worker");

    private Schedules() {
    }

    /**
     * One thread, tasks in submission order; the thread ends after 30 s without work and a new
     * one starts with the next task, so an idle executor holds no thread.
     */
    public static ExecutorService createSingleFreeExecutor(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), namedFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static ThreadFactory namedFactory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
