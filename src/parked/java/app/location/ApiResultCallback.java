/*
 * Relays the location service's replies for one update request: a result's Oooo0OO value goes with
 * the caller's TaskCompletionSource to OooOo0O_2.OooO00o, and a completion notice becomes a
 * removal on the stored callbacks.
 */
package app.location;

import com.google.android.gms.common.api.internal.OooOo0O_2;
import com.google.android.gms.internal.location.zzg;
import com.google.android.gms.tasks.TaskCompletionSource;
import locationapi.ClientCallbacks;

public final class ApiResultCallback extends FusedLocationProviderCallbackStub {
    public final TaskCompletionSource taskSource;
    public final ClientCallbacks callback;

    public ApiResultCallback(TaskCompletionSource taskSource, ClientCallbacks callback) {
        this.taskSource = taskSource;
        this.callback = callback;
    }

    @Override
    public final void onLocationResult(zzg result) {
        OooOo0O_2.OooO00o(result.Oooo0OO(), taskSource);
    }

    @Override
    public final void onCompleted() {
        // In requestLocationUpdates this callback is the LocationListenerForwarder, so the service
        // finishing a request turns into a removal notice for the app's listener.
        callback.onRemoved();
    }
}
