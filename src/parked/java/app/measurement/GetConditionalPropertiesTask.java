/*
 * Runnable that asks the bound service for conditional user properties matching origin and name
 * and converts the answer with EventHelper.toList. Whatever happens, it passes a list to the
 * callback through EventHelper.deliver. It reports through that callback and does not notify a
 * waiting thread.
 */
package app.measurement;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.o00o0O0_2;
import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

import java.util.ArrayList;

public final class GetConditionalPropertiesTask implements Runnable {
    public final String origin;
    public final String name;
    public final zzr appInfo;
    public final o00o0O0_2 callback;
    public final MeasurementServiceClient service;

    public GetConditionalPropertiesTask(MeasurementServiceClient client, String origin, String name, zzr appInfo, o00o0O0_2 callback) {
        this.origin = origin;
        this.name = name;
        this.appInfo = appInfo;
        this.callback = callback;
        this.service = Objects.requireNonNull(client);
    }

    @Override
    public final void run() {
        // Replaced only when both the remote call and toList complete. A missing service or a
        // RemoteException leaves this initial list in place.
        ArrayList list = new ArrayList<>();
        try {
            try {
                MeasurementServiceClient client = this.service;
                IMeasurementService remote = client.getService();
                if (remote != null) {
                    zzr appInfo = this.appInfo;
                    Preconditions.checkNotNull(appInfo);
                    list = EventHelper.toList(remote.getConditionalUserProperties(this.origin, this.name, appInfo));
                    // disconnect runs only after a successful query.
                    client.disconnect();
                } else {
                    client.owner.getLogger().getError().log("Failed to get conditional properties; not connected to service", this.origin, this.name);
                }
            } catch (RemoteException e) {
                this.service.owner.getLogger().getError().log("Failed to get conditional properties; remote exception", this.origin, this.name, e);
            }
        } finally {
            // The callback always receives a list, empty on failure
            this.service.owner.getEventHelper().deliver(this.callback, list);
        }
    }
}
