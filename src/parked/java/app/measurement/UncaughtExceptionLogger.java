/*
 * Logs any exception that escapes a thread to the owner's error log, tagged with the thread name
 * given at construction; only that name is checked for null, the owner is not.
 */
package app.measurement;

import app.common.Preconditions;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    public final EventLogger owner;
    public final String threadName;

    public UncaughtExceptionLogger(EventLogger owner, String threadName) {
        this.owner = owner;
        Preconditions.checkNotNull(threadName);
        this.threadName = threadName;
    }

    @Override
    public final synchronized void uncaughtException(Thread thread, Throwable throwable) {
        this.owner.app.getLogger().error().log(this.threadName, throwable);
    }
}
