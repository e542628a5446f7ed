/*
 * Invoked by ListenerRegistration with the client, the listener key, the registration's active
 * flag and the task source to complete.
 */
package app.location;

import com.google.android.gms.tasks.TaskCompletionSource;

public interface ClientCallback {
    void dispatch(
            LocationClient2 client,
            com.google.android.gms.common.api.internal.OooOO0o_2.OooO00o_2 listenerKey,
            boolean canExecute,
            TaskCompletionSource resultProvider);
}
