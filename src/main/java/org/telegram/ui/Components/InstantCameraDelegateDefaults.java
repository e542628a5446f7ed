/*
 * Static fallbacks for InstantCameraView.Delegate that answer false both to blocking recording and
 * to keeping recording going.
 */
package org.telegram.ui.Components;

public abstract class InstantCameraDelegateDefaults {
    public static boolean shouldBlockRecording(InstantCameraView.Delegate receiver) {
        return false;
    }

    public static boolean shouldKeepRecording(InstantCameraView.Delegate receiver) {
        return false;
    }
}
