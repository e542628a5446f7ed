/*
 * Forwards the codec query to the factory itself, and returns null instead of an encoder selector.
 */
package org.webrtc;

public abstract class OoooO_2 {

    public static VideoCodecInfo[] OooO0O0(VideoEncoderFactory self) {
        return self.getSupportedCodecs();
    }

    public static VideoEncoderFactory.VideoEncoderSelector OooO00o(VideoEncoderFactory self) {
        return null;
    }
}
