/*
 * Default InstantCameraView delegate answers: both the front-camera check and the recording-lock
 * check report false.
 */
package org.telegram.ui.Components;

public abstract class InstantCameraCallbacks {
    public static boolean isFrontCamera(InstantCameraView.Delegate _this) {
        return false;
    }

    public static boolean isRecordingLocked(InstantCameraView.Delegate _this) {
        return false;
    }
}
