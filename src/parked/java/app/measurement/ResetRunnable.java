/*
 * Resets the data for one request on the MeasurementService worker after calling ensureReady. Only
 * manager is null-checked, so a null request reaches resetData unchanged.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

public final class ResetRunnable implements Runnable {
    public final zzr request;
    public final MeasurementService manager;

    public ResetRunnable(MeasurementService manager, zzr request) {
        this.request = request;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementService manager = this.manager;
        manager.getWorker().ensureReady();
        manager.getWorker().resetData(request);
    }
}
