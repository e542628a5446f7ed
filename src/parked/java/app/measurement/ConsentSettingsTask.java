/*
 * Forwards consent settings, passing the held AppMetadata, to the measurement service through
 * MeasurementServiceClient. Without a bound service, it logs an error and sends nothing. A
 * successful setConsentSettings call is followed by onServiceCallCompleted. A RemoteException is
 * logged instead, and no completion is reported.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.Objects;

public final class ConsentSettingsTask implements Runnable {
    public final AppMetadata appMetadata;
    public final MeasurementServiceClient manager;

    public ConsentSettingsTask(MeasurementServiceClient manager, AppMetadata appMetadata) {
        this.appMetadata = appMetadata;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().error().log("Failed to send consent settings to service");
            return;
        }
        try {
            AppMetadata appMetadata = this.appMetadata;
            // A null AppMetadata fails here, before the service call.
            Preconditions.checkNotNull(appMetadata);
            service.setConsentSettings(appMetadata);
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            this.manager.owner.getLogger().error().logWithThrowable("Failed to send consent settings to the service", e);
        }
    }
}
