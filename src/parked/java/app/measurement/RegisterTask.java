/*
 * Runnable that registers one app with the owner's app context using the metadata captured at
 * construction, calling beginTask on the context first as the other tasks here do.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzr;

public final class RegisterTask implements Runnable {
    public final com.google.android.gms.measurement.internal.zzr metadata;
    public final app.measurement.AppMeasurementService owner;

    public RegisterTask(AppMeasurementService delegate, zzr metadata) {
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        this.owner.getAppContext().registerApp(this.metadata);
    }
}
