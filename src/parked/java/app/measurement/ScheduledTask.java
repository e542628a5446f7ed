/*
 * Delayed task which, when executed on the worker thread, updates its SessionTimer at the current
 * elapsed time and then records a time with the tracker.
 */
package app.measurement;

import java.util.Objects;

public final class ScheduledTask extends DelayedTask {
    public final SessionTimer service;

	public ScheduledTask(SessionTimer service, ComponentProvider owner) {
        super(owner);
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    public final void execute() {
        SessionTimer timer = service;
        BaseComponent component = timer.component;

        // The worker-thread check comes before any clock read or timer update.
        component.checkOnWorkerThread();
        long now = component.owner.getClock().elapsedRealtime();
        // Both flags are false here. The elapsed time is read once and passed into the update.
        timer.update(false, false, now);
        // The clock is read again, so the recorded time is taken after update has finished.
        component.owner.getTracker().recordTime(component.owner.getClock().elapsedRealtime());
    }
}
