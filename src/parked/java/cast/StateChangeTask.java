/*
 * Applies the outcome of a connection attempt posted by SessionCallbacks.onConnectionResult. A
 * state of 0 moves the controller to connection state 2, sets both first-update flags and calls
 * onConnected on every listener. Any other value moves it to state 1, passes that value to
 * onConnectionFailed on each listener and clears message callbacks.
 */
package cast;

import java.util.Iterator;

public final class StateChangeTask implements Runnable {
    public final SessionCallbacks session;
    public final int state;

    public StateChangeTask(SessionCallbacks session, int state) {
        this.session = session;
        this.state = state;
    }

    @Override
    public final void run() {
        // 0 means the connection succeeded; anything else is a failure code
        if (this.state == 0) {
            CastClientImpl.setConnectionState(this.session.controller, 2);
            // Both flags are set before any listener is notified, so they are already in place
            // when onConnected runs.
            CastClientImpl.setFirstDeviceStatusUpdate(this.session.controller, true);
            CastClientImpl.setFirstApplicationStatusUpdate(this.session.controller, true);
            synchronized (CastClientImpl.getListeners(this.session.controller)) {
                Iterator iterator = CastClientImpl.getListeners(this.session.controller).iterator();
                while (iterator.hasNext()) {
                    ((SessionListener) iterator.next()).onConnected();
                }
            }
            return;
        }
        CastClientImpl.setConnectionState(this.session.controller, 1);
        int i = this.state;
        synchronized (CastClientImpl.getListeners(this.session.controller)) {
            Iterator iterator = CastClientImpl.getListeners(this.session.controller).iterator();
            while (iterator.hasNext()) {
                ((SessionListener) iterator.next()).onConnectionFailed(i);
            }
        }
        // Message callbacks are cleared only on failure; a successful connect keeps the ones
        // already registered.
        CastClientImpl.clearMessageCallbacks(this.session.controller);
    }
}
