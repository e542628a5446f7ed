/*
 * Keeps at most one reference to a TimedCallbackRunnable that it posts on the storage's handler.
 * cancel removes that post and clears both the persisted pending flag and the storage's pending
 * state.
 */
package app.measurement;

import android.os.Handler;

import java.util.Objects;

public final class DelayedTaskScheduler {
    public final MeasurementStorage service;
    public TimedCallbackRunnable task;

    public DelayedTaskScheduler(MeasurementStorage service) {
        Objects.requireNonNull(service);
        this.service = service;
    }

    /**
     * Must run on the worker thread.
     */
    public final void cancel() {
        MeasurementStorage service = this.service;
        service.checkOnWorkerThread();
        TimedCallbackRunnable task = this.task;
        // The task is null if scheduleAfter was never called. In that case only the pending flags
        // are cleared.
        if (task != null) {
            service.getHandler().removeCallbacks(task);
        }
        // The persisted flag is cleared before the in-memory pending state.
        service.owner.getPreferences().pendingFlag.set(false);
       service.setPending(false);
    }

    public final void scheduleAfter(long delayMillis) {
        // Replaces the stored reference, so a later cancel removes only the most recent post. The
        // current wall-clock time becomes startTime.
        this.task = new TimedCallbackRunnable(this,
		 service.owner.getClock().currentTimeMillis(), delayMillis);
        Handler handler = service.getHandler();
        handler.postDelayed(this.task, 2000L);
    }
}
