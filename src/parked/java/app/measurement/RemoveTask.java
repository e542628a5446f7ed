/*
 * Runnable that removes one app from the app context: after beginTask it starts a store batch and
 * clears the store before removal.
 */
package app.measurement;

import app.common.Preconditions;

import com.google.android.gms.measurement.internal.zzr;

public final class RemoveTask implements Runnable {
    public final com.google.android.gms.measurement.internal.zzr metadata;
    public final app.measurement.AppMeasurementService owner;

    public RemoveTask(AppMeasurementService delegate, zzr metadata) {
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        app.measurement.AppContext appContext = this.owner.getAppContext();
        appContext.getStore().beginBatch();
        appContext.clearStore();
        // The o000000 check comes after clearStore and before removeApp, so removeApp is reached
        // only once the check has returned.
        Preconditions.checkNotEmpty(this.metadata.o000000);
        appContext.removeApp(this.metadata);
    }
}
