/*
 * Defers a measurement-enabled change to the service by calling applyMeasurementEnabled with the
 * captured Boolean and true as the second argument; a null Boolean is passed through as is.
 */
package app.measurement;

import java.util.Objects;

public final class SetMeasurementEnabledTask implements Runnable {
    public final Boolean enabled;
    public final MeasurementService service;

    public SetMeasurementEnabledTask(MeasurementService service,
                                     Boolean enabled) {
        this.enabled = enabled;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        service.applyMeasurementEnabled(enabled, true);
    }
}
