/*
 * Runnable that reads isEnabled from the service's OooO0OO field and hands the result to the
 * callback through that same object's EventHelper.deliverFlag. Both values are read on whatever
 * thread runs the task.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o00o0O0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.Objects;

public final class AppMeasurementTask implements Runnable {
    public final o00o0O0_2 callback;
    public final AppMeasurementDynamiteService service;

    public AppMeasurementTask(AppMeasurementDynamiteService service, o00o0O0_2 callback) {
        this.callback = callback;
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public final void run() {
        AppMeasurementDynamiteService service = this.service;
        EventHelper helper = service.OooO0OO.getEventHelper();
        boolean enabled = service.OooO0OO.isEnabled();
        helper.deliverFlag(this.callback, enabled);
    }
}
