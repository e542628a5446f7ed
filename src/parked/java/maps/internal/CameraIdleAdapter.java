/*
 * Relays the delegate's event callback to a CameraIdleListener by calling its onCameraIdle; the
 * adapter keeps only that listener.
 */
package maps.internal;

import mapsinternal.ICameraIdleCallback;

public final class CameraIdleAdapter extends ICameraIdleCallback {
    public final MapCallbacks.CameraIdleListener listener;

    public CameraIdleAdapter(MapCallbacks MapCallbacks, MapCallbacks.CameraIdleListener cameraIdleListener) {
        this.listener = cameraIdleListener;
    }

    @Override
    public final void onEvent() {
        this.listener.onCameraIdle();
    }
}
