/*
 * Both static methods throw UnsupportedOperationException on every call, before using any
 * argument.
 */
package org.webrtc;

import android.media.MediaRecorder;

public abstract class OooO0o {

    /**
     * This still throws when mediaRecorder or resultHandler is null, since no argument is read
     * first.
     */
    public static void OooO00o(CameraVideoCapturer self, MediaRecorder mediaRecorder, CameraVideoCapturer.MediaRecorderHandler resultHandler) {
        throw new UnsupportedOperationException("Deprecated and not implemented.");
    }

    public static void OooO0O0(CameraVideoCapturer self, CameraVideoCapturer.MediaRecorderHandler resultHandler) {
        throw new UnsupportedOperationException("Deprecated and not implemented.");
    }

}
