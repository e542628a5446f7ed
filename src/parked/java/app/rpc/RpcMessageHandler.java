/*
 * Handler running on the given Looper that passes each received Message, with its owning client,
 * to RpcClient.onMessage.
 */
package app.rpc;

import android.os.Looper;
import android.os.Message;

import app.handler.BaseHandler;

final class RpcMessageHandler extends BaseHandler {
    final RpcClient owner;

    RpcMessageHandler(RpcClient client, Looper looper) {
        super(looper);
        owner = client;
    }

    @Override
    public final void handleMessage(Message msg) {
        RpcClient.onMessage(owner, msg);
    }
}
