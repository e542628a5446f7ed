/*
 * Defers a user property write to the event API. The name, value and overwrite flag captured at
 * construction are passed through together with the caller's resultHolder, and the call runs on
 * whatever thread executes the task. Only the service reference is null-checked, so a null name or
 * value reaches setUserProperty as is.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class UserPropertySetTask implements Runnable {
    public final AtomicReference resultHolder;
    public final String userPropertyName;
    public final String userPropertyValue;
    public final boolean overwrite;
    public final MeasurementService service;

    public UserPropertySetTask(MeasurementService service,
                               AtomicReference resultHolder,
                               String reserved,
                               String userPropertyName,
                               String userPropertyValue,
                               boolean overwrite) {
        this.resultHolder = resultHolder;
        this.userPropertyName = userPropertyName;
        this.userPropertyValue = userPropertyValue;
        this.overwrite = overwrite;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // The second argument is always null here, whatever was passed as reserved to the
        // constructor.
        final String reserved = null;
        service.owner.getEventApi().setUserProperty(resultHolder,
                reserved,
                userPropertyName,
                userPropertyValue,
                overwrite);
    }
}
