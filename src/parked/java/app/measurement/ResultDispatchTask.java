/*
 * Applies a stored property result through the MeasurementService worker. Each run first calls
 * ensureReady. A result with no value clears the property named by its o000000O field, and any
 * other result goes whole to setProperty with the same request.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

public final class ResultDispatchTask implements Runnable {
    public final zzpl result;
    public final zzr request;
    public final MeasurementService manager;

    /**
     * Only manager is null-checked, so a null result fails later in run, when zza is called on it.
     */
    public ResultDispatchTask(MeasurementService manager, zzpl result, zzr request) {
        this.result = result;
        this.request = request;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementService manager = this.manager;
        manager.getWorker().ensureReady();
        zzpl result = this.result;
        // A missing value clears the property by name; otherwise the whole property is stored.
        if (result.zza() == null) {
            zzr request = this.request;
            String name = result.o000000O;
            manager.getWorker().clearProperty(name, request);
            return;
        }
        zzr request = this.request;
        manager.getWorker().setProperty(result, request);
    }
}
