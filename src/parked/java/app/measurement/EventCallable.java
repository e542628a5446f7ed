/*
 * Runs one bundle-processing request on the worker from MeasurementService and returns
 * processBundle's result as the callable's value.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

import java.util.concurrent.Callable;

public final class EventCallable implements Callable {
    public final zzr request;
    public final Bundle extras;
    public final MeasurementService manager;

    /**
     * Only manager is null-checked, so a null request or extras is passed on to processBundle
     * unchanged.
     */
    public EventCallable(MeasurementService manager, zzr request, Bundle extras) {
        this.request = request;
        this.extras = extras;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final Object call() {
        MeasurementService manager = this.manager;
        // ensureReady is called on every invocation, before processBundle.
        manager.getWorker().ensureReady();
        return manager.getWorker().processBundle(request, extras);
    }
}
