/*
 * Stateless singleton call body for a last-location query. accept casts its arguments and calls
 * LocationClient2.getLastLocation with the result of new LastLocationRequest.OooO00o_2().OooO00o()
 * and the task source to complete.
 */
package app.location;

import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LastLocationExecutor implements com.google.android.gms.common.api.internal.OooOOo0_2 {
    public static final LastLocationExecutor INSTANCE = new LastLocationExecutor();

    @Override
    public final void accept(Object apiClient, Object result) {
        LocationClient2 client = (LocationClient2) apiClient;
        TaskCompletionSource resultProvider = (TaskCompletionSource) result;
        client.getLastLocation(new LastLocationRequest.OooO00o_2().OooO00o(), resultProvider);
    }
}
