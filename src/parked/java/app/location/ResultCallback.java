/*
 * Callback that takes the value of result.Oooo0OO() in onLocationResult and forwards it, with the
 * fixed target and the stored task source, to OooOo0O_2.OooO0O0. onCompleted does nothing.
 */
package app.location;

import com.google.android.gms.internal.location.zzg;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultCallback extends FusedLocationProviderCallbackStub {
    public final Object target;
    public final TaskCompletionSource source;

    public ResultCallback(Object o, TaskCompletionSource resultProvider) {
        this.target = o;
        this.source = resultProvider;
    }

    @Override
    public final void onLocationResult(zzg result) {
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(result.Oooo0OO(), target, this.source);
    }

    @Override
    public final void onCompleted() {

    }
}
