/*
 * Stand-in for the call's camera and screen capturer (a device over WebRTC's capturer and the
 * GPU), which can't run on the JVM: it holds the EGL context the call's renderers share; no
 * camera frames come.
 */
package org.telegram.messenger.voip;

import org.webrtc.EglBase;

public class VideoCapturerDevice {

    private static EglBase eglBase;

    public static EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
