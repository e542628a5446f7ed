/*
 * Remote call that attaches the owning CastClientImpl's deviceControllerListener to the service,
 * then connects, and completes the task with null.
 */
package cast;

import api.client.ApiClientHolder;
import cast.media.CastDeviceClient;
import cast.media.CastSessionService;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SessionSetupOperation implements RemoteCall {
    public final CastClientImpl client;

    public SessionSetupOperation(CastClientImpl castClientImpl) {
        this.client = castClientImpl;
    }

    public final void accept(Object obj, Object obj2) {
        ApiClientHolder holder = (CastDeviceClient) obj;
        TaskCompletionSource source = (TaskCompletionSource) obj2;
        ((CastSessionService) holder.getService()).registerListener(this.client.deviceControllerListener);
        ((CastSessionService) holder.getService()).connect();
        // The listener is registered before connect is called, so it is already attached while the
        // connection runs; the task completes only after both calls return.
        source.setResult(null);
    }
}
