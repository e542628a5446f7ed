/*
 * Runnable that logs one event through the app context after beginTask; when the event's
 * o000000o.zza() returns null it uses logEventNoAuth, otherwise logEvent, passing no metadata on
 * either path.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzah;

public final class AppEventTask implements Runnable {
    public final AppMeasurementService owner;
    public final zzah event;

    public AppEventTask(AppMeasurementService service, zzah event) {
        this.event = event;
        this.owner = service;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        if (this.event.o000000o.zza() == null) {
            this.owner.getAppContext().logEventNoAuth(this.event);
        } else {
            this.owner.getAppContext().logEvent(this.event);
        }

    }
}
