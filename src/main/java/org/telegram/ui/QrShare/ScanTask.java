/*
 * Runs one camera frame through the overlay's decoders on the scan thread and reposts itself every
 * 150ms while the overlay's scanning flag is set. A frame is copied from the camera texture into
 * the overlay's shared frameBitmap, downscaled if large, then passed to QrScanOverlay.decode with
 * the overlay's readers and predicate. A hit is sent to onFound on the UI thread and ends the
 * chain.
 */
package org.telegram.ui.QrShare;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.camera.CameraView;

/** Samples camera frames on the scan thread until a code is found or scanning stops. */
class ScanTask implements Runnable {

    final QrScanOverlay overlay;

    public ScanTask(QrScanOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        final CameraView camera = overlay.cameraView;
        if (!overlay.scanning || camera == null) return;
        final TextureView texture = camera.getTextureView();
        int w = texture.getWidth(), h = texture.getHeight();
        if (w > 0 && h > 0) {
            // downscale so the longest side is at most 720px
            if (w > 720 || h > 720) {
                // For example, a 1080x1920 texture gives k = min(0.667, 0.375) = 0.375, so it is
                // read at 405x720.
                final float k = Math.min(720f / (float) w, 720f / (float) h);
                w = Math.max(1, (int) (w * k));
                h = Math.max(1, (int) (h * k));
            }
            // The buffer is reallocated only when the target size changes.
            if (overlay.frameBitmap == null || overlay.frameBitmap.getWidth() != w || overlay.frameBitmap.getHeight() != h)
                overlay.frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            try {
                texture.getBitmap(overlay.frameBitmap);
                final QrScanOverlay.Scanned result = QrScanOverlay.decode(overlay.frameBitmap, overlay.visionReader, overlay.zxingReader, overlay.accept);
                if (result != null) {
                    // Returns without reposting; onFound then clears scanning on the UI thread.
                    AndroidUtilities.runOnUIThread(() -> overlay.onFound(result));
                    return;
                }
            } catch (Throwable e) {
                FileLog.e(e);
            }
        }
        // Errors are logged and the loop continues; clearing scanning or releasing the camera
        // stops it.
        if (overlay.scanning)
            overlay.scanHandler.postDelayed(this, 150L);
    }
}
