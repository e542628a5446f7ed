/*
 * Runnable that sends an event through AppMeasurementService. prepareEvent first transforms the
 * event using the app metadata. Its result, not the original event, goes to handleEvent.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

public final class ServiceEventTask3 implements Runnable {
    public final zzbh event;
    public final zzr metadata;
    public final AppMeasurementService owner;

    public ServiceEventTask3(AppMeasurementService owner, zzbh event, zzr metadata) {
        this.event = event;
        this.metadata = metadata;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzbh eventParcel = this.event;
        zzr appMetadata = this.metadata;
        AppMeasurementService appMeasurementService = this.owner;

        // The same metadata object is passed to both calls, and prepareEvent must finish before
        // handleEvent starts.
        appMeasurementService.handleEvent(appMeasurementService.prepareEvent(eventParcel, appMetadata), appMetadata);
    }
}
