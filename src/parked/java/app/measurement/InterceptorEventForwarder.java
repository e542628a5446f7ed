/*
 * Forwards logged events to an interceptor object and turns a RemoteException from it into a
 * warning on the service's logger.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.o00o0Oo0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.Objects;

public final class InterceptorEventForwarder implements EventCallback {
    public final AppMeasurementDynamiteService service;
    public final o00o0Oo0_2 interceptor;

    public InterceptorEventForwarder(AppMeasurementDynamiteService appMeasurementDynamiteService, o00o0Oo0_2 interceptor) {
        this.service = (AppMeasurementDynamiteService) Objects.requireNonNull(appMeasurementDynamiteService);
        this.interceptor = interceptor;
    }

    @Override
    public final void logEvent(String origin, String name, Bundle bundle, long timestamp) {
        // The event is passed through unchanged, and a failed call is never retried.
        try {
            this.interceptor.OooOooo(origin, name, bundle, timestamp);
        } catch (RemoteException e) {
            // When the service has no internals object, the exception is dropped without any log.
            ServiceInternals appMeasurementInternalHelpers = this.service.OooO0OO;
            if (appMeasurementInternalHelpers != null) {
                appMeasurementInternalHelpers.getLogger().warn().log("Event interceptor threw exception", e);
            }
        }
    }
}
