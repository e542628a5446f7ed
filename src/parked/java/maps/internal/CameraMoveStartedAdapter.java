/*
 * Forwards the camera-move-started notification to a CameraMoveListener, passing the integer
 * argument through without checking or interpreting it.
 */
package maps.internal;

import mapsinternal.ICameraMoveStartedCallback;

public final class CameraMoveStartedAdapter extends ICameraMoveStartedCallback {
    public final MapCallbacks.CameraMoveListener listener;

    public CameraMoveStartedAdapter(MapCallbacks MapCallbacks, MapCallbacks.CameraMoveListener cameraMoveListener) {
        this.listener = cameraMoveListener;
    }

    @Override
    public final void onCameraMoveStarted(int n) {
        this.listener.onCameraMoveStarted(n);
    }
}
