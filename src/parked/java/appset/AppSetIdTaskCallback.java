/*
 * Bridges the binder callback to a Task. Each result from the service becomes an AppSetIdInfo
 * built from the parcelable's two values. That info is handed, with its status, to the
 * TaskCompletionSource through OooOo0O_2.OooO0O0.
 */
package appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OooOo0O_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetIdTaskCallback extends AppSetIdCallbackStub {
    public final TaskCompletionSource taskCompletionSource;

    public AppSetIdTaskCallback(AppSetClient appSetClient, TaskCompletionSource taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final void onResult(Status status, zzc appSetIdInfoParcelable) {
        // A null parcelable is passed on as null info rather than an empty AppSetIdInfo.
        OooOo0O_2.OooO0O0(status, appSetIdInfoParcelable != null ? new AppSetIdInfo(appSetIdInfoParcelable.o0000O0(),
                appSetIdInfoParcelable.zza()) : null, this.taskCompletionSource);
    }
}
