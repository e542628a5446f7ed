/*
 * Returns zero for every frame RTP timestamp and ignores the decoder.
 */
package org.webrtc;

public abstract class Oooo_2 {

    public static long OooO00o(VideoDecoder self, long frameRtpTimestamp) {
        return 0;
    }
}
