/*
 * Routes an incoming text message to the CastDeviceListener registered for its namespace in the
 * controller's messageReceivedCallbacks map. A message whose namespace has no listener is logged
 * and dropped.
 */
package cast;

import java.util.Map;

public final class MessageDispatchTask implements Runnable {
    public final SessionCallbacks session;
    public final String namespace;
    public final String message;

    public MessageDispatchTask(SessionCallbacks session, String namespace, String message) {
        this.session = session;
        this.namespace = namespace;
        this.message = message;
    }

    @Override
    public final void run() {
        CastMessaging.CastDeviceListener callback;
        Map callbacks = this.session.controller.messageReceivedCallbacks;
        String str = this.namespace;
        // Only the lookup runs under the map's lock, and the callback runs after the lock is
        // released, so the lock is never held while the listener's code runs.
        synchronized (callbacks) {
            callback = (CastMessaging.CastDeviceListener) this.session.controller.messageReceivedCallbacks.get(str);
        }
        if (callback != null) {
            callback.onCastDeviceEvent(CastClientImpl.getCastDevice(this.session.controller), this.namespace, this.message);
            return;
        }
        CastClientImpl.getLogger().debug("Discarded message for unknown namespace '%s'", this.namespace);
    }
}
