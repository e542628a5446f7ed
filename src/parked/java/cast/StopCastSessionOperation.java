/*
 * Shared stateless remote call that asks the client's CastSessionService to disconnect and then
 * completes the task with a null result.
 */
package cast;

import api.client.ApiClientHolder;
import cast.media.CastDeviceClient;
import cast.media.CastSessionService;
import cast.media.Logger2;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StopCastSessionOperation implements RemoteCall {
    public static final StopCastSessionOperation INSTANCE = new StopCastSessionOperation();

    public final void accept(Object obj, Object obj2) {
        ApiClientHolder holder = (CastDeviceClient) obj;
        TaskCompletionSource source = (TaskCompletionSource) obj2;
        Logger2 logger = CastClientImpl.LOGGER;
        ((CastSessionService) holder.getService()).disconnect();
        // This runs only after disconnect returns; if disconnect throws, the task is not completed
        // here.
        source.setResult(null);
    }
}
