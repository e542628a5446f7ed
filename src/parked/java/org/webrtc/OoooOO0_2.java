/*
 * Returns null for any bitrate and frame rate, so no codec is selected.
 */
package org.webrtc;

public abstract class OoooOO0_2 {

    public static VideoCodecInfo OooO00o(VideoEncoderFactory.VideoEncoderSelector self, int bitrate, int framerate) {
        return null;
    }
}
