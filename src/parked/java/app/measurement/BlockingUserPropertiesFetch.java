/*
 * Fetches the user properties from the config for the session helper's app id, puts them in the
 * shared AtomicReference, and signals on it so a thread waiting on its monitor can read them.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingUserPropertiesFetch implements Runnable {
    public final AtomicReference resultHolder;
    public final MeasurementService service;

    public BlockingUserPropertiesFetch(MeasurementService service,
                                       AtomicReference resultHolder) {
        this.resultHolder = resultHolder;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // notify runs in finally while the monitor is held, so a waiter wakes even if the fetch
        // throws, and the holder then keeps its previous value.
        synchronized (resultHolder) {
            try {
                resultHolder.set(service.owner.getConfig()
                        .fetchUserProperties(service.owner.getSessionHelper().getAppId(),
                                MeasurementFlags.USER_PROPERTIES_FLAG));
            } finally {
                resultHolder.notify();
            }
        }
    }
}
