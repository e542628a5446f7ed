/*
 * Base for work that runs once after a delay on the main looper: schedule stamps scheduledTime and
 * posts a DelayedTaskRunner to a lazily created handler, while cancel clears the time and removes
 * the post. The runner checks isScheduled before calling execute, so a nonzero time is what marks
 * a pending run.
 */
package app.measurement;

import android.os.Handler;

import api.client.Preconditions;

public abstract class DelayedTask {

    public static volatile Handler mainHandler;
    public final ComponentProvider host;
    public volatile long scheduledTime;
    public final Runnable postedRunnable;

    public DelayedTask(ComponentProvider componentProvider) {
        Preconditions.checkNotNull(componentProvider);
        this.host = componentProvider;
        postedRunnable = new DelayedTaskRunner(this, componentProvider);
    }

    public abstract void execute();

    public final void schedule(long delayMs) {
        // Cancelling first leaves at most one pending post; a negative delay only cancels.
        cancel();
        if (delayMs >= 0) {
            ComponentProvider host = this.host;
            this.scheduledTime = host.getSettings().currentTimeMillis();
            if (!getHandler().postDelayed(postedRunnable, delayMs)) {
                host.getMetadataStore().warn()
                        .log("Failed to schedule delayed post. time", delayMs);
            }
        }
    }

    public final boolean isScheduled() {
        return scheduledTime != 0;
    }

    public final void cancel() {
        scheduledTime = 0;
        getHandler().removeCallbacks(postedRunnable);
    }

    public final Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        // Double-checked locking on a volatile field, so all tasks share one handler that is
        // created once.
        synchronized (DelayedTask.class) {
            if (mainHandler == null) {
                mainHandler = new com.google.android.gms.internal.measurement.o00o00Oo_2(host.getContext().getMainLooper());
            }
            return mainHandler;
        }
    }

    public final void resetScheduledTime(long scheduledTime) {
        this.scheduledTime = 0;
    }
}
