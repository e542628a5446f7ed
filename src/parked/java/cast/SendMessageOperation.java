/*
 * Remote call holding a namespace and a message that, when run, passes them to
 * CastClientImpl.sendRequest together with the device client and the task source.
 */
package cast;

import cast.media.CastDeviceClient;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SendMessageOperation implements RemoteCall {
    public final CastClientImpl client;
    public final String namespace;
    public final String message;

    public SendMessageOperation(CastClientImpl castClientImpl, String str, String str2, String str3) {
        this.client = castClientImpl;
        this.namespace = str2;
        this.message = str3;
    }

    public final void accept(Object obj, Object obj2) {
        // The task is not completed here; sendRequest receives the TaskCompletionSource.
        this.client.sendRequest(null, this.namespace, this.message, (CastDeviceClient) obj, (TaskCompletionSource) obj2);
    }
}
