/*
 * Call body for a location-updates request. It holds a ListenerRegistration and a LocationRequest.
 * When accept runs against the connected client, it forwards both, together with the task source,
 * to LocationClient2.requestLocationUpdates.
 */
package app.location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationRequestExecutor implements com.google.android.gms.common.api.internal.OooOOo0_2 {
    public final ListenerRegistration client;
    public final LocationRequest request;

    public LocationRequestExecutor(ListenerRegistration client, LocationRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object apiClient, Object result) {
        ListenerRegistration holder = client;
        LocationRequest locationRequest = request;

        // accept receives Object arguments; these casts throw ClassCastException for anything
        // other than a LocationClient2 and a TaskCompletionSource.
        LocationClient2 client = (LocationClient2) apiClient;
        TaskCompletionSource resultProvider = (TaskCompletionSource) result;
        com.google.android.gms.common.api.OooO00o_2.OooO0oO parser = LocationClient.RESULT_PARSER;
        client.requestLocationUpdates(holder, locationRequest, resultProvider);
    }
}
