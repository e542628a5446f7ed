/*
 * Runnable that follows the remove task's sequence of beginTask, beginBatch, clearStore and the
 * o000000 check, then calls removeAppData and afterwards updateApp.
 */
package app.measurement;

import app.common.Preconditions;

import com.google.android.gms.measurement.internal.zzr;

public final class UpdateTask implements Runnable {
    public final zzr metadata;
    public final AppMeasurementService owner;

    public UpdateTask(AppMeasurementService delegate, zzr metadata) {
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        AppContext appContext = this.owner.getAppContext();
        appContext.getStore().beginBatch();
        appContext.clearStore();
        Preconditions.checkNotEmpty(this.metadata.o000000);
        // The app's existing data is removed before the update is applied, both within the same
        // run.
        appContext.removeAppData(this.metadata);
        appContext.updateApp(this.metadata);
    }
}
