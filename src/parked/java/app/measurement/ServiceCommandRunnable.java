/*
 * Holds a callback, parameters and a name, and sends them later on whichever thread runs this
 * task, through the event sender reached from the service's OooO0OO field.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o00o0O0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzbh;

import java.util.Objects;

public final class ServiceCommandRunnable implements Runnable {
    public final o00o0O0_2 callback;
    public final zzbh params;
    public final String name;
    public final AppMeasurementDynamiteService service;

    /**
     * The service is rejected when null. Callback, params and name are stored as given, and null
     * is accepted for each.
     */
    public ServiceCommandRunnable(AppMeasurementDynamiteService service, o00o0O0_2 callback, zzbh params, String name) {
        this.callback = callback;
        this.params = params;
        this.name = name;
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.OooO0OO.getEventSender().sendEvent(this.callback, this.params, this.name);
    }
}
