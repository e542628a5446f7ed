/*
 * Fetches an app id from the config, keyed by the session helper's current app id, stores it in
 * the shared AtomicReference, and notifies any thread waiting on that reference's monitor.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingAppIdFetch implements Runnable {
    public final AtomicReference resultHolder;
    public final MeasurementService service;

    public BlockingAppIdFetch(MeasurementService service,
                              AtomicReference resultHolder) {
        this.resultHolder = resultHolder;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // notify is in finally under the holder's monitor, so a waiter is released even if
        // fetchAppId throws; in that case the holder keeps its prior value.
        synchronized (resultHolder) {
            try {
                resultHolder.set(service.owner.getConfig()
                        .fetchAppId(service.owner.getSessionHelper().getAppId(), MeasurementFlags.APP_ID_FLAG));
            } finally {
                resultHolder.notify();
            }
        }
    }
}
