/*
 * Carries one event's name, origin, payload and timestamp so it can run later, then hands all four
 * unchanged to MeasurementService.dispatchEvent on whichever thread runs the task.
 */
package app.measurement;

import java.util.Objects;

public final class EventTask implements Runnable {
    public final String eventName;
    public final String eventOrigin;
    public final Object payload;
    public final long timestampMillis;
    public final MeasurementService service;

    public EventTask(MeasurementService service,
                     String eventName,
                     String eventOrigin,
                     Object payload,
                     long timestampMillis) {
        this.eventName = eventName;
        this.eventOrigin = eventOrigin;
        this.payload = payload;
        this.timestampMillis = timestampMillis;
        // Only the service is null-checked, so construction fails at once without a service, while
        // a null name, origin or payload passes through as is.
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        service.dispatchEvent(eventName, eventOrigin, payload, timestampMillis);
    }
}
