/*
 * Remote call body that runs once the client is connected. It asks the service for the app set id
 * and completes the given task through a callback.
 */
package appset;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.api.internal.OooOOo0_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetServiceCall implements OooOOo0_2 {
    public final AppSetClient client;

    public AppSetServiceCall(AppSetClient client) {
        this.client = client;
    }

    @Override
    public final void accept(Object api, Object taskCompletionSource) {
        // The api object must be an AppSetClientImpl whose service is an AppSetServiceProxy;
        // otherwise the casts throw ClassCastException.
        AppSetClient client = this.client;
        ((AppSetServiceProxy)
                ((AppSetClientImpl) api)
                        .getService())
                .requestAppSetId(new zza(null, null),
                        new AppSetIdTaskCallback(client, (TaskCompletionSource) taskCompletionSource));
    }
}
