/*
 * Tells the measurement service that the app went to the background, passing the held AppMetadata
 * through MeasurementServiceClient. A missing service is logged only as a warning, and the event
 * is dropped. Success is followed by onServiceCallCompleted. A RemoteException is logged as an
 * error and skips that notice.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.Objects;

public final class AppBackgroundedTask implements Runnable {
    public final AppMetadata appMetadata;
    public final MeasurementServiceClient manager;

    public AppBackgroundedTask(MeasurementServiceClient manager, AppMetadata appMetadata) {
        this.appMetadata = appMetadata;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().warn().log("Failed to send app backgrounded");
            return;
        }
        try {
            AppMetadata appMetadata = this.appMetadata;
            Preconditions.checkNotNull(appMetadata);
            service.sendAppBackgrounded(appMetadata);
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            this.manager.owner.getLogger().error().logWithThrowable("Failed to send app backgrounded to the service", e);
        }
    }
}
