/*
 * Turns a Status callback into a Task result. o00OO00O passes the status, the target fixed at
 * construction and the stored task source to OooOo0O_2.OooO0O0.
 */
package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OooO0oo;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusCallbackHolder extends OooO0oo.OooO00o_2 {
    public final Object target;
    public final TaskCompletionSource source;

    public StatusCallbackHolder(LocationClient2 client, Object o, TaskCompletionSource resultProvider) {
        this.target = o;
        this.source = resultProvider;
    }

    @Override
    public final void o00OO00O(Status status) {
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(status, target, source);
    }
}
