/*
 * Sends the measurement-enabled call, passing the held AppMetadata, to the service bound by
 * MeasurementServiceClient. A missing service is logged as an error, and nothing is sent. A
 * successful call is followed by onServiceCallCompleted. A RemoteException is logged and skips
 * that notice.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.Objects;

public final class MeasurementEnabledTask implements Runnable {
    public final AppMetadata appMetadata;
    public final MeasurementServiceClient manager;

    public MeasurementEnabledTask(MeasurementServiceClient manager, AppMetadata appMetadata) {
        this.appMetadata = appMetadata;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().error().log("Failed to send measurementEnabled to service");
            return;
        }
        try {
            AppMetadata appMetadata = this.appMetadata;
            // A null AppMetadata fails here, before any service call.
            Preconditions.checkNotNull(appMetadata);
            service.setMeasurementEnabled(appMetadata);
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            this.manager.owner.getLogger().error().logWithThrowable("Failed to send measurementEnabled to the service", e);
        }
    }
}
