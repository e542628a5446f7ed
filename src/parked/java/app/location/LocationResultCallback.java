/*
 * Callback that receives a status and a Location and forwards both, with the task source stored at
 * construction, to OooOo0O_2.OooO0O0. The task is completed only through that call.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationResultCallback
        extends LocationStatusCallbackStub {
    public final TaskCompletionSource resultProvider;

    public LocationResultCallback(LocationClient2 client, TaskCompletionSource resultProvider) {
        this.resultProvider = resultProvider;
    }

    @Override
    public final void onLocationStatus(Status status, Location location) {
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(status, location, resultProvider);
    }
}
