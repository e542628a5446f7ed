/*
 * Runnable that delivers one event to the bound measurement service. When it runs, it takes the
 * client's current service; if none is bound, it logs an error and drops the data. Otherwise it
 * sends the zzbh payload, or null when skipData is set, together with the zzr value, and then
 * calls disconnect.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

public final class SendEventTask implements Runnable {
    public final zzr appInfo;
    public final boolean skipData;
    public final zzbh payload;
    public final MeasurementServiceClient service;

    public SendEventTask(MeasurementServiceClient client, boolean unusedFlag, zzr appInfo, boolean skipData, zzbh payload, String unusedName) {
        this.appInfo = appInfo;
        this.skipData = skipData;
        this.payload = payload;
        this.service = Objects.requireNonNull(client);
    }

    @Override
    public final void run() {
        MeasurementServiceClient client = this.service;
        IMeasurementService remote = client.getService();
        if (remote == null) {
            client.owner.getLogger().getError().log("Discarding data. Failed to send event to service");
        } else {
            zzr appInfo = this.appInfo;
            // The constructor never checks appInfo, so a null value only fails here when the task
            // runs, and then only if a service is bound.
            Preconditions.checkNotNull(appInfo);
            zzbh event;
            if (this.skipData) {
                event = null;
            } else {
                event = this.payload;
            }

            client.sendEvent(remote, event, appInfo);
            client.disconnect();
        }
    }
}
