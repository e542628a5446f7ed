/*
 * Wraps a MusicObserver and exposes its wrapped object, turning a RemoteException into a logged
 * warning and a null result.
 */
package app.cast.framework;

import android.os.RemoteException;

import app.lifecycle.ObjectWrapper;
import cast.media.Logger2;

public final class DiscoveryManager {
    public static final Logger2 logger = new Logger2("DiscoveryManager");
    public final MusicObserver remote;

    public DiscoveryManager(MusicObserver remote) {
        this.remote = remote;
    }

    /**
     * Null means the remote call failed; callers must check for it before using the wrapper.
     */
    public final ObjectWrapper getRemoteWrapper() {
        try {
            return remote.getWrappedThis();
        } catch (RemoteException e) {
            logger.warn(e, "Unable to call %s on %s.", "getWrappedThis", MusicObserver.class.getSimpleName());
        }
        return null;
    }
}
