/*
 * Fetches the app instance id from the config for the session helper's app id and stores it in the
 * shared AtomicReference. It then signals on that reference, so a thread waiting on its monitor
 * can read the result.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingAppInstanceIdFetch implements Runnable {
    public final AtomicReference resultHolder;
    public final MeasurementService service;

    public BlockingAppInstanceIdFetch(MeasurementService service,
                                      AtomicReference resultHolder) {
        this.resultHolder = resultHolder;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // Holding the holder's monitor is needed for notify. Because notify sits in finally, a
        // waiter wakes even when the fetch throws, and the holder then keeps its earlier value.
        synchronized (resultHolder) {
            try {
                resultHolder.set(service.owner.getConfig()
                        .fetchAppInstanceId(service.owner.getSessionHelper().getAppId(),
                                MeasurementFlags.APP_INSTANCE_ID_FLAG));
            } finally {
                resultHolder.notify();
            }
        }
    }
}
