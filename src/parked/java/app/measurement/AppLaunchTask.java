/*
 * Reports an app launch to the measurement service through MeasurementServiceClient. Without a
 * bound service, the launch is dropped with an error log. Otherwise the task may push event
 * params, sends the launch, starts a new session, sends event params again and reports the call
 * completed. A RemoteException from any of these service calls is logged, and the remaining steps
 * are skipped.
 */
package app.measurement;

import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.measurement.internal.AppMetadata;

import java.util.Objects;

public final class AppLaunchTask implements Runnable {
    public final AppMetadata appMetadata;
    public final MeasurementServiceClient manager;

    public AppLaunchTask(MeasurementServiceClient manager, AppMetadata appMetadata, boolean paramsBool) {
        this.appMetadata = appMetadata;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().error().log("Discarding data. Failed to send app launch");
            return;
        }
        try {
            AppMetadata appMetadata = this.appMetadata;
            Preconditions.checkNotNull(appMetadata);
            ServiceInternals serviceInternals = manager.owner;
            MeasurementConfig config = serviceInternals.getMeasurementConfig();
            FeatureFlag booleanFlag = ConfigFlags.booleanFlag;
            // When ConfigFlags.booleanFlag is on, event params (null here) are sent before the
            // launch as well as after it.
            if (config.getBooleanFlag(null, booleanFlag)) {
                manager.sendEventParams(service, null, appMetadata);
            }
            service.sendAppLaunch(appMetadata);
            // A new session begins only after sendAppLaunch returned without throwing.
            manager.owner.getSessionManager().startNewSession();
            serviceInternals.getMeasurementConfig().getBooleanFlag(null, booleanFlag);
            manager.sendEventParams(service, null, appMetadata);
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            manager.owner.getLogger().error().logWithThrowable("Failed to send app launch to the service", e);
        }
    }
}
