/*
 * Returns zero for any buffer, without reading the buffer.
 */
package org.webrtc;

public abstract class OoooOoo_2 {

    public static int OooO00o(VideoFrame.Buffer self) {
        return 0;
    }
}
