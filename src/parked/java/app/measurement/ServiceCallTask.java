/*
 * Callable that, on every run, first ensures the service's measurement context is initialized and
 * then returns that context's queryForApp result for the stored appInfo and bundle.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

import java.util.concurrent.Callable;

public final class ServiceCallTask implements Callable {
    public final zzr appInfo;
    public final Bundle bundle;
    public final AppMeasurementService service;

    public ServiceCallTask(AppMeasurementService service, zzr appInfo, Bundle bundle) {
        this.appInfo = appInfo;
        this.bundle = bundle;
        // A null service fails here at construction, not later inside call(); appInfo and bundle
        // are stored without a check.
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    public final Object call() {
        AppMeasurementService service = this.service;
        service.getMeasurementContext().ensureInitialized();
        return service.getMeasurementContext().queryForApp(appInfo, bundle);
    }
}
