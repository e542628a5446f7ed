/*
 * Width and height are read back from the texture buffer itself. The transform-and-resize method
 * always throws UnsupportedOperationException.
 */
package org.webrtc;

import android.graphics.Matrix;

public abstract class Ooooo0o_2 {

    public static int OooO0OO(VideoFrame.TextureBuffer self) {
        return self.getWidth();
    }

    public static int OooO0O0(VideoFrame.TextureBuffer self) {
        return self.getHeight();
    }

    /**
     * This throws before the matrix or the new size is used.
     */
    public static VideoFrame.TextureBuffer OooO00o(VideoFrame.TextureBuffer self, Matrix transformMatrix, int newWidth, int newHeight) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
