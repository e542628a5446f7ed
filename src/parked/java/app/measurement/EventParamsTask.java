/*
 * Pushes default event parameters to the measurement service, choosing one of two paths by
 * ConfigFlags.booleanFlag. With the flag on, it hands an EventParams object, or null, to
 * MeasurementServiceClient.sendEventParams. With the flag off, it sends the raw Bundle through
 * setDefaultEventParameters and reports completion. Both paths need a bound service and a non-null
 * AppMetadata.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import api.client.Preconditions;

import com.google.android.gms.measurement.internal.AppMetadata;
import com.google.android.gms.measurement.internal.EventParams;

import java.util.Objects;

public final class EventParamsTask implements Runnable {
    public final AppMetadata appMetadata;
    public final boolean useDefaultParams;
    public final EventParams params;
    public final Bundle defaultParams;
    public final MeasurementServiceClient manager;

    public EventParamsTask(MeasurementServiceClient manager, boolean defParamsBool, AppMetadata appMetadata, boolean useDefaultParams, EventParams params, Bundle bundle) {
        this.appMetadata = appMetadata;
        this.useDefaultParams = useDefaultParams;
        this.params = params;
        this.defaultParams = bundle;
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void run() {
        MeasurementServiceClient manager = this.manager;
        IMeasurementService service = manager.getService();
        if (service == null) {
            manager.owner.getLogger().error().log("Failed to send default event parameters to service");
            return;
        }
        MeasurementConfig config = manager.owner.getMeasurementConfig();
        FeatureFlag booleanFlag = ConfigFlags.booleanFlag;
        // Stays null when useDefaultParams is true, so sendEventParams then receives null instead
        // of the stored params.
        EventParams eventParams = null;
        if (config.getBooleanFlag(null, booleanFlag)) {
            AppMetadata appMetadata = this.appMetadata;
            Preconditions.checkNotNull(appMetadata);
            if (!this.useDefaultParams) {
                eventParams = this.params;
            }
            // This path ignores defaultParams and does not call onServiceCallCompleted or catch
            // RemoteException itself.
            manager.sendEventParams(service, eventParams, appMetadata);
            return;
        }
        try {
            AppMetadata appMetadata2 = this.appMetadata;
            Preconditions.checkNotNull(appMetadata2);
            // The Bundle is passed exactly as it was given to the constructor.
            service.setDefaultEventParameters(this.defaultParams, appMetadata2);
            manager.onServiceCallCompleted();
        } catch (RemoteException e) {
            // Completion is not reported when the call throws.
            this.manager.owner.getLogger().error().logWithThrowable("Failed to send default event parameters to service", e);
        }
    }
}
