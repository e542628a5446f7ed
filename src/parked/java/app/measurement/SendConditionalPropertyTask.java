/*
 * Runnable that sends one zzah payload to the bound measurement service. If no service is bound,
 * it logs an error and drops the data. Otherwise it sends the payload with the zzr value through
 * the client's sendEvent overload and then calls disconnect.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

public final class SendConditionalPropertyTask implements Runnable {
    public final zzr appInfo;
    public final boolean skipData;
    public final zzah payload;
    public final MeasurementServiceClient service;

    public SendConditionalPropertyTask(MeasurementServiceClient client, boolean unusedFlag, zzr appInfo, boolean skipData, zzah payload, zzah unusedPayload) {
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
            client.owner.getLogger().getError().log("Discarding data. Failed to send conditional user property to service");
        } else {
            zzr appInfo = this.appInfo;
            Preconditions.checkNotNull(appInfo);
            zzah property;
            // With skipData set, the service receives null instead of the payload, but appInfo is
            // still checked and sent.
            if (this.skipData) {
                property = null;
            } else {
                property = this.payload;
            }

            client.sendEvent(remote, property, appInfo);
            client.disconnect();
        }
    }
}
