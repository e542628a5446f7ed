/*
 * Sends wearable messages as Tasks. sendMessage wraps the node id, path and bytes in a
 * MessageRequest bound to this client's GoogleApiClient and its single ListenerKey.
 */
package app.wearable;

import android.content.Context;

import wear.channel.ResultContract;
import api.client.TaskApiCalls;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageClient;

public final class WearableClient extends MessageClient {
    public final ListenerKey listenerKey;

    public WearableClient(Context context, GoogleApi.Settings settings) {
        super(context, settings);
        this.listenerKey = new ListenerKey();
    }

    @Override
    public final Task sendMessage(String nodeId, String path, byte[] data) {
        ListenerKey key = this.listenerKey;
        GoogleApiClient client = asGoogleApiClient();
        MessageRequest msgRequest = new MessageRequest(key, client, nodeId, path, data);
        // The task's value is the request id taken from the SendResult the call yields. Any other
        // result type throws ClassCastException in the mapper.
        return TaskApiCalls.toTaskWithFunction(client.OooO0oO(msgRequest),
                result -> ((ResultContract.SendResult) result).getRequestId());
    }
}
