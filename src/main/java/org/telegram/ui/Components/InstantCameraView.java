package org.telegram.ui.Components;

/**
 * The chat's round-video camera. Only its delegate contract is here: the camera view is not built
 * yet, and the delegate's default answers come from InstantCameraCallbacks and
 * InstantCameraDelegateDefaults.
 */
public class InstantCameraView {

    public interface Delegate {
        default boolean isFrontCamera() {
            return InstantCameraCallbacks.isFrontCamera(this);
        }

        default boolean isRecordingLocked() {
            return InstantCameraCallbacks.isRecordingLocked(this);
        }

        default boolean shouldBlockRecording() {
            return InstantCameraDelegateDefaults.shouldBlockRecording(this);
        }

        default boolean shouldKeepRecording() {
            return InstantCameraDelegateDefaults.shouldKeepRecording(this);
        }
    }
}
