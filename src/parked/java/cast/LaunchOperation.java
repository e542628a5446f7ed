/*
 * Remote call that stores an app id and a session parameter string and, when run, forwards them to
 * CastClientImpl.launchApplication together with the device client and the task source.
 */
package cast;

import cast.media.CastDeviceClient;
import com.google.android.gms.cast.zzbu;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LaunchOperation implements RemoteCall {
    public final CastClientImpl client;
    public final String appId;
    public final String sessionParams;
    public final zzbu launchOptions;

    public LaunchOperation(CastClientImpl castClientImpl, String str, String str2, zzbu launchOptions) {
        this.client = castClientImpl;
        this.appId = str;
        this.sessionParams = str2;
        this.launchOptions = launchOptions;
    }

    public final void accept(Object obj, Object obj2) {
        // This call does not complete the task itself; the TaskCompletionSource is handed on to
        // launchApplication.
        this.client.launchApplication(this.appId, this.sessionParams, this.launchOptions, (CastDeviceClient) obj, (TaskCompletionSource) obj2);
    }
}
