/*
 * Wraps a task so the thread running it is first set to the default Android thread priority and
 * then runs the task.
 */
package app.concurrent;

import android.os.Process;

/** A Runnable which sets the default priority for the thread it runs in. */
public final class PriorityRunnable implements Runnable {
    public final Runnable task;

    public PriorityRunnable(Runnable task, int unused) {
        this.task = task;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }
}
