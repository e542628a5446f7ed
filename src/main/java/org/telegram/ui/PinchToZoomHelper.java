package org.telegram.ui;

/**
 * Pinch-to-zoom of a chat's photos and videos. Only the callback type that PinchToZoomCallbacks and
 * PinchToZoomDefaults take is written yet.
 */
public class PinchToZoomHelper {

    public interface Callback {
    }
}
