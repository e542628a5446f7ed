/*
 * Runnable that passes a fixed timestamp to MeasurementStorage.applyTimestamp when run. The
 * storage is null-checked at construction, so run never receives a null service.
 */
package app.measurement;

import java.util.Objects;

public final class TimestampRunnable implements Runnable {
    public final long timestamp;
    public final MeasurementStorage service;

	public TimestampRunnable(MeasurementStorage service, long timestamp) {
        this.timestamp = timestamp;
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    public final void run() {
        service.applyTimestamp(timestamp);
    }
}
