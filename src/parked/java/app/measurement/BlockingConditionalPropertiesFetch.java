/*
 * Fetches the conditional properties from the config for the session helper's app id, stores them
 * in the shared AtomicReference, and notifies on that reference so a thread waiting on its monitor
 * can pick them up.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingConditionalPropertiesFetch implements Runnable {
    public final AtomicReference resultHolder;
    public final MeasurementService service;

    public BlockingConditionalPropertiesFetch(MeasurementService service,
                                              AtomicReference resultHolder) {
        this.resultHolder = resultHolder;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void run() {
        // The monitor must be held for notify. Placing notify in finally wakes a waiter even when
        // the fetch throws, and the holder is then left unchanged.
        synchronized (resultHolder) {
            try {
                resultHolder.set(service.owner.getConfig()
                        .fetchConditionalProperties(service.owner.getSessionHelper().getAppId(),
                                MeasurementFlags.CONDITIONAL_PROPERTIES_FLAG));
            } finally {
                resultHolder.notify();
            }
        }
    }
}
