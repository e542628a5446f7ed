/*
 * Stand-in for WebRTC's video sink interface (org.webrtc), part of the call's native media engine:
 * whatever takes the frames of a video track.
 */
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);

    /** The sink that forwards frames to this one, if any. */
    default void setParentSink(VideoSink parent) {
    }
}
