/*
 * Knows the device's cameras: initCamera reads which exist (front, back) once, before a camera
 * view opens one.
 */
package org.telegram.messenger.camera;

import android.hardware.Camera;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;

public class CameraController {

    private static volatile CameraController instance;

    private volatile boolean initied;
    private int backCameraId = -1, frontCameraId = -1;

    public static CameraController getInstance() {
        CameraController local = instance;
        if (local == null) {
            synchronized (CameraController.class) {
                local = instance;
                if (local == null) instance = local = new CameraController();
            }
        }
        return local;
    }

    /** Reads the cameras once; onInit (may be null) runs on the UI thread afterwards. */
    public void initCamera(Runnable onInit) {
        if (!initied) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (frontCameraId < 0) frontCameraId = i;
                    } else if (backCameraId < 0) {
                        backCameraId = i;
                    }
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            initied = true;
        }
        if (onInit != null) AndroidUtilities.runOnUIThread(onInit);
    }

    public boolean isCameraInitied() {
        return initied;
    }

    /** The id of the camera facing the given way, the other one when it is missing, -1 without any. */
    int cameraId(boolean front) {
        if (!initied) initCamera(null);
        int id = front ? frontCameraId : backCameraId;
        return id >= 0 ? id : (front ? backCameraId : frontCameraId);
    }
}
