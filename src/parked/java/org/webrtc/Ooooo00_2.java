/*
 * Returns one for any I420 buffer, without looking at its contents.
 */
package org.webrtc;

public abstract class Ooooo00_2 {

    public static int OooO00o(VideoFrame.I420Buffer self) {
        return 1;
    }
}
