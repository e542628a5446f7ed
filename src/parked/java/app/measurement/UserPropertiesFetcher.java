/*
 * Reads one app's user properties from the measurement service and hands them to a callback as a
 * Bundle. The caller builds it with the service client, the query arguments and the callback, then
 * runs it. run asks the client for its service interface, calls getUserProperties, and converts
 * each returned property into a typed Bundle entry. The finally block's dispatch through the
 * client's context runs on every path.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.o00o0O0_2;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

import api.client.Preconditions;

import java.util.Objects;

import java.util.List;

public final class UserPropertiesFetcher implements Runnable {

    public final o00o0O0_2 callback;
    public final String appId;
    public final String name;
    public final zzr metadata;
    public final boolean includeInternal;
    public final MeasurementServiceClient service;

    /**
     * Only service is null-checked here. metadata is checked later, and only when a service is
     * connected. The other arguments pass through unchecked.
     */
    public UserPropertiesFetcher(MeasurementServiceClient service, String appId, String name, zzr metadata, boolean includeInternal, o00o0O0_2 callback) {
        this.appId = appId;
        this.name = name;
        this.metadata = metadata;
        this.includeInternal = includeInternal;
        this.callback = callback;
        this.service = Objects.requireNonNull(service);
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bundle results = new Bundle();
        try {
            IMeasurementService measurementService = this.service.getService();

            // A null service means the client is not connected. Both appId and name are logged,
            // and results stays the empty Bundle.
            if (measurementService == null) {
                this.service.context.getLogger().error().log("Failed to get user properties; not connected to service", appId, name);

            } else {
                Preconditions.checkNotNull(metadata);
                List<zzpl> properties = measurementService.getUserProperties(appId, name, includeInternal, metadata);

                String[] strArr = DigestFactory.NAMES;
                Bundle collected = new Bundle();

                if (properties != null) {
                    // Each property adds at most one entry, keyed by o000000O. A string value wins
                    // over a long, and a long wins over a double. For example, string null and
                    // long 5 gives putLong(key, 5). A property with none of the three adds
                    // nothing. A later property with the same key replaces the earlier entry.
                    for (zzpl userProperty : properties) {
                        String stringValue = userProperty.o00000O0;
                        if (stringValue != null) {
                            collected.putString(userProperty.o000000O, stringValue);
                            continue;
                        }
                        Long longValue = userProperty.o00000;
                        if (longValue != null) {
                            collected.putLong(userProperty.o000000O, longValue);
                            continue;
                        }
                        Double doubleValue = userProperty.o00000OO;
                        if (doubleValue != null) {
                            collected.putDouble(userProperty.o000000O, doubleValue);
                        }
                    }
                }
                // results changes only after the whole list has been read. If the remote call
                // throws, the callback still gets an empty Bundle.
                results = collected;
                // This runs only after a successful remote call. It is skipped on the disconnected
                // path and the exception path.
                this.service.markServiceUsed();
            }
        } catch (RemoteException e) {
            // The exception is logged with appId, and results stays the empty Bundle.
            this.service.context.getLogger().error().log("Failed to get user properties; remote exception", appId, e);
        } finally {
            // The callback always gets a bundle, empty unless the properties were read
            this.service.context.getDispatcher().sendBundle(this.callback, results);
        }
    }
}
