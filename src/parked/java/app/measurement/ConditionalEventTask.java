/*
 * Runnable that sends one event together with its metadata through the app context after beginTask
 * has run.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzr;

public final class ConditionalEventTask implements Runnable {
    public final com.google.android.gms.measurement.internal.zzah event;
    public final com.google.android.gms.measurement.internal.zzr metadata;
    public final app.measurement.AppMeasurementService owner;

    public ConditionalEventTask(AppMeasurementService delegate, zzah event, zzr metadata) {
        this.event = event;
        this.metadata = metadata;
        this.owner = delegate;
    }

    @Override
    public final void run() {
        this.owner.getAppContext().beginTask();
        // The result of the event's o000000o.zza() picks the path: null sends through
        // sendEventNoAuth, any other value through sendEvent, with the same event and metadata
        // either way.
        if (this.event.o000000o.zza() == null) {
            this.owner.getAppContext().sendEventNoAuth(this.event, this.metadata);
        } else {
            this.owner.getAppContext().sendEvent(this.event, this.metadata);
        }

    }
}
