/*
 * Fetches the app version from the config for the session helper's app id, stores it in the shared
 * AtomicReference, and notifies on that reference so a thread waiting on its monitor can read it.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingAppVersionFetch implements Runnable {
    public final AtomicReference resultHolder;
    public final MeasurementService service;

    public BlockingAppVersionFetch(MeasurementService service,
                                   AtomicReference resultHolder) {
        this.resultHolder = resultHolder;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // Holding the monitor is required for notify. Because notify is in finally, a waiter is
        // woken even when the fetch throws, and the holder then keeps its earlier value.
        synchronized (resultHolder) {
            try {
                resultHolder.set(service.owner.getConfig()
                        .fetchAppVersion(service.owner.getSessionHelper().getAppId(),
                                MeasurementFlags.APP_VERSION_FLAG));
            } finally {
                resultHolder.notify();
            }
        }
    }
}
