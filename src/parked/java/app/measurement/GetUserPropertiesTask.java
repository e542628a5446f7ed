/*
 * Runnable that fetches user properties from the bound service into a shared AtomicReference and
 * then notifies the thread waiting on that reference. The whole run holds the reference's monitor,
 * so a thread that waits on the same object resumes only after a value is stored. The service's
 * answer is stored on success. An empty list is stored when no service is bound or a
 * RemoteException occurs. Other exceptions, such as a null appInfo, still reach the notify but
 * leave the reference unchanged.
 */
package app.measurement;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class GetUserPropertiesTask implements Runnable {
    public final AtomicReference result;
    public final String name;
    public final String origin;
    public final zzr appInfo;
    public final boolean includeInternal;
    public final MeasurementServiceClient service;

    public GetUserPropertiesTask(MeasurementServiceClient client, AtomicReference result, String appId, String name, String origin, zzr appInfo, boolean includeInternal) {
        this.result = result;
        this.name = name;
        this.origin = origin;
        this.appInfo = appInfo;
        this.includeInternal = includeInternal;
        this.service = Objects.requireNonNull(client);
    }

    @Override
    public final void run() {
        AtomicReference result = this.result;
        // notify must be called while holding this monitor, otherwise it throws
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
                            result.set(remote.getUserProperties(this.name, this.origin, this.includeInternal, appInfo));
                        } else {
                            result.set(remote.getUserPropertiesLegacy(null, this.name, this.origin, this.includeInternal));
                        }

                        // disconnect runs only after a successful query, not on the failure paths.
                        client.disconnect();
                    } else {
                        // The appId constructor argument is never stored, so null is logged in its
                        // place next to name and origin.
                        client.owner.getLogger().getError().log("(legacy) Failed to get user properties; not connected to service", null, this.name, this.origin);
                        result.set(Collections.emptyList());
                    }
                } catch (RemoteException e) {
                    this.service.owner.getLogger().getError().log("(legacy) Failed to get user properties; remote exception", null, this.name, e);
                    result.set(Collections.emptyList());
                }
            } finally {
                // Wake the thread waiting for the result
                result.notify();
            }
        }
    }
}
