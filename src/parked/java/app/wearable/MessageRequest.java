/*
 * Queues one message send. The constructor stores the target, the path and the payload. execute
 * casts the client to WearableServiceClient, and a client of any other type throws
 * ClassCastException. It then calls sendMessage with a StatusResultCallback bound to this request.
 */
package app.wearable;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageRequest extends SearchExecutionSnapshot {

    public final String path;
    public final byte[] payload;
    public final String type;

    public MessageRequest(ListenerKey listenerKey, GoogleApiClient apiClient, String nodeId, String messagePath, byte[] bytes) {
        super(apiClient);
        // path holds the node id and type holds the message path, and execute passes them back in
        // that same order.
        this.path = nodeId;
        this.type = messagePath;
        this.payload = bytes;
    }

    @Override
    public final Result createResult(Status status) {
        // Builds a StatusResult from the given status, with -1 as its second value.
        return new StatusResult(status, -1);
    }

    @Override
    public final void execute(Api.AnyClient anyClient) throws RemoteException {
        WearableServiceClient serviceClient = (WearableServiceClient) anyClient;
        WearableServiceProxy service = (WearableServiceProxy) serviceClient.getService();
        WearableCallbacks theCallbacks = new StatusResultCallback(this);
        String nodeId = this.path;
        String messagePath = this.type;
        byte[] bytes = this.payload;
        service.sendMessage(theCallbacks, nodeId, messagePath, bytes);
    }
}
