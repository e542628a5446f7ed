/*
 * Handles a disconnect posted by SessionCallbacks.onDisconnected. It resets the controller, sets
 * connection state 1 and passes the code to onDisconnected of every SessionListener. It then
 * clears message callbacks and registers the controller's device listener again.
 */
package cast;

import java.util.Iterator;

public final class ListenersUpdateTask implements Runnable {
    public final SessionCallbacks session;
    public final int value;

    public ListenersUpdateTask(SessionCallbacks session, int value) {
        this.session = session;
        this.value = value;
    }

    @Override
    public final void run() {
        CastClientImpl.resetState(this.session.controller);
        CastClientImpl.setConnectionState(this.session.controller, 1);
        int i = this.value;
        // The loop holds the listener collection's own lock, so other code that locks it cannot
        // change the collection mid-iteration.
        synchronized (CastClientImpl.getListeners(this.session.controller)) {
            Iterator iterator = CastClientImpl.getListeners(this.session.controller).iterator();
            while (iterator.hasNext()) {
                ((SessionListener) iterator.next()).onDisconnected(i);
            }
        }
        CastClientImpl.clearMessageCallbacks(this.session.controller);
        CastClientImpl.registerDeviceControllerListener(this.session.controller, this.session.controller.deviceControllerListener);
    }
}
