/*
 * Runnable that calls beginTask on the owner's app context and then refreshes one app using the
 * metadata captured at construction.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzr;

public final class RefreshTask implements Runnable {
    public final zzr metadata;
    public final app.measurement.AppMeasurementService owner;

    public RefreshTask(AppMeasurementService delegate, zzr metadata) {
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        this.owner.getAppContext().refreshApp(this.metadata);
    }
}
