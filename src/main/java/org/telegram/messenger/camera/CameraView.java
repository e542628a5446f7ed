/*
 * A camera preview: a TextureView that the chosen camera (front or back) draws into once the view
 * is laid out. The delegate hears when the preview runs; destroy stops and releases the camera.
 */
package org.telegram.messenger.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface CameraViewDelegate {
        void onCameraInit();
    }

    private final boolean frontface;
    private final TextureView textureView;
    private CameraViewDelegate delegate;
    private boolean useMaxPreview;
    private boolean optimizeForBarcode;
    private Camera camera;
    private CameraSessionWrapper session;
    private RenderNode blurNode;

    public CameraView(Context context, boolean frontface) {
        super(context);
        this.frontface = frontface;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The app holds the camera permission. */
    public static boolean isCameraAllowed() {
        return ApplicationLoader.applicationContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the camera for its largest preview size instead of one near the view's size. */
    public void setUseMaxPreview(boolean value) {
        useMaxPreview = value;
    }

    /** Focuses continuously and picks the barcode scene where the camera has it. */
    public void setOptimizeForBarcode(boolean value) {
        optimizeForBarcode = value;
    }

    public void setDelegate(CameraViewDelegate delegate) {
        this.delegate = delegate;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** The running camera, null before the preview started or after destroy. */
    public CameraSessionWrapper getCameraSession() {
        return session;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) return;
        try {
            int id = CameraController.getInstance().cameraId(frontface);
            if (id < 0) return;
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            if (size != null) parameters.setPreviewSize(size.width, size.height);
            if (optimizeForBarcode) {
                List<String> focus = parameters.getSupportedFocusModes();
                if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                List<String> scenes = parameters.getSupportedSceneModes();
                if (scenes != null && scenes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
                }
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(surface);
            camera.startPreview();
            session = new CameraSessionWrapper(camera);
            if (delegate != null) AndroidUtilities.runOnUIThread(delegate::onCameraInit);
        } catch (Exception e) {
            FileLog.e(e);
            releaseCamera();
        }
    }

    private Camera.Size pickPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) return null;
        Camera.Size best = null;
        long want = (long) width * height;
        for (Camera.Size s : sizes) {
            if (best == null) { best = s; continue; }
            long area = (long) s.width * s.height, bestArea = (long) best.width * best.height;
            if (useMaxPreview ? area > bestArea : Math.abs(area - want) < Math.abs(bestArea - want)) best = s;
        }
        return best;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (blurNode != null) recordBlur();
    }

    /** Focuses on the point (view coordinates) where the camera supports focus areas. */
    public void focusToPoint(int x, int y) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() <= 0) return;
            int cx = Utilities.clamp(x * 2000 / getWidth() - 1000, 900, -900);
            int cy = Utilities.clamp(y * 2000 / getHeight() - 1000, 900, -900);
            ArrayList<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
            parameters.setFocusAreas(areas);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.autoFocus((success, cam) -> {});
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * A node holding a blurred copy of the current preview (API 31), refreshed on each frame;
     * null on older systems.
     */
    public Object getBlurRenderNode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        if (blurNode == null) {
            blurNode = new RenderNode("cameraBlur");
            blurNode.setRenderEffect(RenderEffect.createBlurEffect(AndroidUtilities.dp(20), AndroidUtilities.dp(20), Shader.TileMode.CLAMP));
            recordBlur();
        }
        return blurNode;
    }

    private void recordBlur() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || blurNode == null || !textureView.isAvailable()) return;
        Bitmap frame = textureView.getBitmap(Math.max(1, textureView.getWidth() / 4), Math.max(1, textureView.getHeight() / 4));
        if (frame == null) return;
        blurNode.setPosition(0, 0, textureView.getWidth(), textureView.getHeight());
        android.graphics.RecordingCanvas canvas = blurNode.beginRecording();
        canvas.scale(4f, 4f);
        canvas.drawBitmap(frame, 0, 0, null);
        blurNode.endRecording();
    }

    /** Stops the preview and releases the camera; beforeDestroy runs first, async moves the release off the UI thread. */
    public void destroy(boolean async, Runnable beforeDestroy) {
        if (beforeDestroy != null) beforeDestroy.run();
        if (async) Utilities.globalQueue.postRunnable(this::releaseCamera);
        else releaseCamera();
    }

    private synchronized void releaseCamera() {
        Camera c = camera;
        camera = null;
        session = null;
        if (c == null) return;
        try {
            c.stopPreview();
            c.release();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
