/*
 * Fans out cast listener callbacks to every listener registered with the CastSessionManager. Each
 * method iterates a fresh HashSet copy of the manager's listener collection, so a listener may add
 * or remove listeners during its callback without disturbing the loop. Equal entries collapse to a
 * single call, and listeners are called in no fixed order.
 */
package app.cast.framework;

import com.google.android.gms.cast.ApplicationMetadata;

import cast.CastApi;

import java.util.HashSet;

public final class SessionEventDispatcher extends CastApi.CastListener {
    public final CastSessionManager manager;

    public SessionEventDispatcher(CastSessionManager castSessionManager, SessionTokenMarker sessionTokenMarker) {
        this.manager = castSessionManager;
    }

    @Override
    public final void onApplicationDisconnected() {
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onApplicationDisconnected();
        }
    }

    @Override
    public final void onApplicationStopped() {
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onApplicationStopped();
        }
    }

    @Override
    public final void onErrorCode(int i) {
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onErrorCode(i);
        }
    }

    @Override
    public final void onMetadataChanged(ApplicationMetadata applicationMetadata) {
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onMetadataChanged(applicationMetadata);
        }
    }

    @Override
    public final void onStatusChanged(int i) {
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onStatusChanged(i);
        }
    }

    @Override
    public final void onVolumeChanged(int i) {
        // Before any listener hears of the change, the received value goes to
        // CastSessionManager.updateConnectionState and then to manager.notifySessionEnded, so both
        // run even when no listener is registered.
        CastSessionManager.updateConnectionState(this.manager, i);
        this.manager.notifySessionEnded(i);
        for (Object listener : new HashSet<>(CastSessionManager.getCastListeners(this.manager))) {
            ((CastApi.CastListener) listener).onVolumeChanged(i);
        }
    }
}
