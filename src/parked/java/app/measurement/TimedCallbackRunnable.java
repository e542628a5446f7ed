/*
 * Posted by DelayedTaskScheduler and holding two timestamps. When run, it does no work itself: it
 * schedules a DelayedCallbackTask built around itself on the owner's scheduler.
 */
package app.measurement;

import java.util.Objects;

public final class TimedCallbackRunnable implements Runnable {
    public final DelayedTaskScheduler owner;
    public final long startTime;
    public final long endTime;

	public TimedCallbackRunnable(DelayedTaskScheduler owner, long startTime, long endTime) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        // The scheduler is reached through the storage's owner. The DelayedCallbackTask receives
        // this runnable, so it can read owner, startTime and endTime.
        owner.service.owner
                .getScheduler()
                .schedule(new DelayedCallbackTask(this));
    }
}
