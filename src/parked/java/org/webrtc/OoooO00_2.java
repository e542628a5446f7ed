/*
 * Returns a newly allocated empty codec array, whatever factory is passed.
 */
package org.webrtc;

public abstract class OoooO00_2 {

    public static VideoCodecInfo[] OooO00o(VideoDecoderFactory self) {
        return new VideoCodecInfo[0];
    }
}
