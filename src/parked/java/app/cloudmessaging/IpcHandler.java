/*
 * Handler on a given looper that passes every incoming Message to a single MessageReceiver, which
 * must be non-null when the handler is built.
 */
package app.cloudmessaging;

import android.os.Looper;
import android.os.Message;

import java.util.Objects;

import cloudmessaging.MainHandler;

public final class IpcHandler extends MainHandler {
    public final MessageReceiver client;

    public IpcHandler(MessageReceiver messageReceiver, Looper looper) {
        super(looper);
        this.client = Objects.requireNonNull(messageReceiver);
    }

    @Override
    public final void handleMessage(Message message) {
        this.client.receive(message);
    }
}
