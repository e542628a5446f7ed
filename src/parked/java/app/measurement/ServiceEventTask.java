/*
 * Runnable that forwards one callback object to the helper reached through the service's OooO0OO
 * field, so the dispatch happens on whichever thread runs this task.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o00o0O0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class ServiceEventTask implements Runnable {
    public final com.google.android.gms.internal.measurement.o00o0O0_2 callback;
    public final AppMeasurementDynamiteService service;

    public ServiceEventTask(AppMeasurementDynamiteService service, o00o0O0_2 callback) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.OooO0OO.getHelper().dispatch(this.callback);
    }
}
