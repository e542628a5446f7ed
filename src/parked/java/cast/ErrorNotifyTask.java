/*
 * Handles a suspended connection by setting the controller's connection state to 3 and passing the
 * error code to onConnectionSuspended of every SessionListener.
 */
package cast;

import java.util.Iterator;

public final class ErrorNotifyTask implements Runnable {
    public final SessionCallbacks session;
    public final int errorCode;

    public ErrorNotifyTask(SessionCallbacks session, int errorCode) {
        this.session = session;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        // Unlike a disconnect, a suspension does not reset the controller or clear its message
        // callbacks.
        CastClientImpl.setConnectionState(this.session.controller, 3);
        int i = this.errorCode;
        synchronized (CastClientImpl.getListeners(this.session.controller)) {
            Iterator iterator = CastClientImpl.getListeners(this.session.controller).iterator();
            while (iterator.hasNext()) {
                ((SessionListener) iterator.next()).onConnectionSuspended(i);
            }
        }
    }
}
