/*
 * Runnable that installs an InterceptorEventForwarder as the event interceptor on the event
 * processor reached through the service's OooO0OO field, so the change happens on whichever thread
 * or queue runs it.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.Objects;

public final class ServiceEventTask2 implements Runnable {
    public final InterceptorEventForwarder event;
    public final AppMeasurementDynamiteService service;

    public ServiceEventTask2(AppMeasurementDynamiteService appMeasurementDynamiteService, InterceptorEventForwarder interceptorEventForwarder) {
        this.event = interceptorEventForwarder;
        // A null service throws when the task is built, not when it runs.
        Objects.requireNonNull(appMeasurementDynamiteService);
        this.service = appMeasurementDynamiteService;
    }

    @Override
    public final void run() {
        this.service.OooO0OO.getEventProcessor().setEventInterceptor(this.event);
    }
}
