/*
 * Gives fixed answers to encoder queries. It also turns a rate-control request into a
 * rate-allocation call on the same encoder.
 */
package org.webrtc;

public abstract class OoooO0O_2 {

    public static long OooO00o(VideoEncoder self) {
        return 0L;
    }

    public static VideoEncoder.EncoderInfo OooO0O0(VideoEncoder self) {
        return new VideoEncoder.EncoderInfo(1, false);
    }

    public static VideoEncoder.ResolutionBitrateLimits[] OooO0OO(VideoEncoder self) {
        return new VideoEncoder.ResolutionBitrateLimits[0];
    }

    public static boolean OooO0Oo(VideoEncoder self) {
        return true;
    }

    public static VideoCodecStatus OooO0o0(VideoEncoder self, VideoEncoder.RateControlParameters rcParameters) {
        // The fractional frame rate is rounded up, so 29.97 fps becomes 30 and 30.0 stays 30.
        int framerateFps = (int) Math.ceil(rcParameters.framerateFps);
        return self.setRateAllocation(rcParameters.bitrate, framerateFps);
    }
}
