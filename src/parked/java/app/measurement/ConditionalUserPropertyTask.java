/*
 * Defers a conditional user property query to the event API, forwarding the caller's resultHolder
 * together with the origin and name captured at construction. The query runs on whatever thread
 * executes the task.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalUserPropertyTask implements Runnable {
    public final AtomicReference resultHolder;
    public final String eventOrigin;
    public final String eventName;
    public final MeasurementService service;

    public ConditionalUserPropertyTask(MeasurementService service,
                                       AtomicReference resultHolder,
                                       String reserved,
                                       String eventOrigin,
                                       String eventName) {
        this.resultHolder = resultHolder;
        this.eventOrigin = eventOrigin;
        this.eventName = eventName;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // As with setUserProperty elsewhere, the second argument sent to the event API is always
        // null, regardless of the constructor's reserved value.
        final String reserved = null;
        service.owner.getEventApi().getConditionalUserProperties(resultHolder,
                reserved,
                eventOrigin,
                eventName);
    }
}
