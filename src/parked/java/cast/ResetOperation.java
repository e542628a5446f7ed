/*
 * Shared stateless remote call that asks the client's CastSessionService to reset and then
 * completes the task with Boolean.TRUE.
 */
package cast;

import api.client.ApiClientHolder;
import cast.media.CastDeviceClient;
import cast.media.CastSessionService;
import cast.media.Logger2;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResetOperation implements RemoteCall {
    public static final ResetOperation INSTANCE = new ResetOperation();

    public final void accept(Object obj, Object obj2) {
        ApiClientHolder holder = (CastDeviceClient) obj;
        TaskCompletionSource source = (TaskCompletionSource) obj2;
        Logger2 logger = CastClientImpl.LOGGER;
        ((CastSessionService) holder.getService()).reset();
        // TRUE is set every time reset returns; if reset throws, the task is left uncompleted
        // here.
        source.setResult(Boolean.TRUE);
    }
}
