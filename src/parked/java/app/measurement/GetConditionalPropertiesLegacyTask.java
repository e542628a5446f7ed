/*
 * Runnable that fetches conditional user properties from the bound service into a shared
 * AtomicReference and then notifies the thread waiting on it. Everything runs inside the
 * reference's monitor, so a thread waiting on that object wakes only after a value is stored. The
 * service's answer is stored on success, and an empty list on a missing service or a
 * RemoteException. Any other exception still triggers the notify but stores nothing.
 */
package app.measurement;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class GetConditionalPropertiesLegacyTask implements Runnable {
    public final MeasurementServiceClient service;
    public final AtomicReference result;
    public final String name;
    public final zzr appInfo;
    public final String origin;

    public GetConditionalPropertiesLegacyTask(MeasurementServiceClient client, AtomicReference result, String appId, String name, String origin, zzr appInfo) {
        this.result = result;
        this.name = name;
        this.origin = origin;
        this.appInfo = appInfo;
        this.service = Objects.requireNonNull(client);
    }

    @Override
    public final void run() {
        AtomicReference result = this.result;
        // Holding this monitor is required for the notify in finally, which otherwise throws
        // IllegalMonitorStateException.
        synchronized (result) {
            try {
                try {
                    MeasurementServiceClient client = this.service;
                    IMeasurementService remote = client.getService();
                    if (remote != null) {
                        if (TextUtils.isEmpty(null)) {
                            zzr appInfo = this.appInfo;
                            Preconditions.checkNotNull(appInfo);
                            result.set(remote.getConditionalUserProperties(this.name, this.origin, appInfo));
                        } else {
                            result.set(remote.getConditionalUserPropertiesLegacy(null, this.name, this.origin));
                        }

                        // The client is disconnected only after a successful query.
                        client.disconnect();
                    } else {
                        // The appId constructor argument is not kept, so null stands in its
                        // position in the logged values.
                        client.owner.getLogger().getError().log("(legacy) Failed to get conditional properties; not connected to service", null, this.name, this.origin);
                        result.set(Collections.emptyList());
                    }
                } catch (RemoteException e) {
                    this.service.owner.getLogger().getError().log("(legacy) Failed to get conditional properties; remote exception", null, this.name, e);
                    result.set(Collections.emptyList());
                }
            } finally {
                // Wake the thread waiting for the result
                result.notify();
            }
        }
    }
}
