/*
 * Call body for a location settings check. accept takes the connected LocationClient2's service,
 * casts it to GoogleLocationManagerService and calls checkLocationSettings with a
 * SettingsResultCallback, which completes the task source when the result arrives.
 */
package app.location;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import api.client.Preconditions;

public final class SettingsRequestExecutor implements com.google.android.gms.common.api.internal.OooOOo0_2 {
    public final LocationSettingsRequest request;

    public SettingsRequestExecutor(LocationSettingsRequest locationSettingsRequest) {
        this.request = locationSettingsRequest;
    }

    @Override
    public final void accept(Object apiClient, Object result) {
        LocationSettingsRequest request = this.request;

        LocationClient2 client = (LocationClient2) apiClient;
        TaskCompletionSource resultProvider = (TaskCompletionSource) result;

        String message = "locationSettingsRequest can't be null";
        // A null request is rejected only when accept runs, not when the executor is built.
        Preconditions.checkArgument(request != null, message);
        // The cast throws ClassCastException if the client's service is not a
        // GoogleLocationManagerService.
        GoogleLocationManagerService service = (GoogleLocationManagerService) client.getService();
        service.checkLocationSettings(request, new SettingsResultCallback(resultProvider), null);
    }
}
