/*
 * Stand-in for WebRTC's renderer constants and callbacks (org.webrtc), part of the call's native
 * media engine.
 */
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** What a renderer tells about the frames it draws. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
