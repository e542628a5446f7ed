/*
 * Logs one event, with its parameters and name, through the MeasurementService worker, calling
 * ensureReady first on every run.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzbh;

import java.util.Objects;

public final class EventDispatchRunnable implements Runnable {
    public final zzbh params;
    public final String name;
    public final MeasurementService manager;

    /**
     * Only manager is null-checked, so params and name go to logEvent without any check.
     */
    public EventDispatchRunnable(MeasurementService manager, zzbh params, String name) {
        this.params = params;
        this.name = name;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementService manager = this.manager;
        manager.getWorker().ensureReady();
        manager.getWorker().logEvent(params, name);
    }
}
