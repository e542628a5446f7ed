/*
 * One open camera as the camera views use it: its flash mode can be changed while it runs.
 */
package org.telegram.messenger.camera;

import android.hardware.Camera;

import org.telegram.messenger.FileLog;

import java.util.List;

public class CameraSessionWrapper {

    final Camera camera;
    private String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    public CameraSessionWrapper(Camera camera) {
        this.camera = camera;
    }

    /** Applies the mode (Camera.Parameters.FLASH_MODE_*) when the camera supports it. */
    public void setCurrentFlashMode(String mode) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && !supported.contains(mode)) return;
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            currentFlashMode = mode;
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public String getCurrentFlashMode() {
        return currentFlashMode;
    }
}
