/*
 * Shows a rounded live camera preview in the parent's corner, animating it in and out. start()
 * initializes the renderer and registers frameSink with VoIPService. Frames then arrive on the
 * call thread, get rendered, and record their size and time. update() is run by the owner, or
 * posted once when frames resume. It adjusts mirroring and aspect and shows the preview only while
 * video is active and frames are recent. stop() undoes start(), and each ignores repeated calls.
 */
package org.telegram.ui.Components.voip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.voip.Instance;
import org.telegram.messenger.voip.VideoCapturerDevice;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

// Small live preview of the outgoing camera, shown in the top-trailing corner
// of the call PiP window. Receives VoIPService's local frames through its own
// extra sink. Kept hidden until the camera is actually producing frames.
@SuppressLint("ViewConstructor")
final class CallPipSelfView extends ViewGroup {

    // Largest side of the frame, as a fraction of the parent's side
    private static final float MAX_SIDE_FRACTION = 0.42f;

    // Share of the parent area the preview aims to cover
    private static final float AREA_FRACTION = 0.10f;
    // Aspect used until the first real frame is known
    private static final float DEFAULT_ASPECT = 0.75f;

    // No frame for this long means the camera is not producing anything,
    // so the preview is hidden
    private static final long STALL_MS = 1000;

    private final int margin = AndroidUtilities.dp(6);
    private final int radius = AndroidUtilities.dp(6);

    private final VoIPTextureView textureView;
    private final FrameLayout frame;

    /**
     * Starts true to match the renderer's initial setMirror(true).
     */
    private boolean mirror = true;
    private boolean shown;
    private boolean started;

    // Frame metadata is published by the call thread and read on the UI thread
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile long lastFrameTime;
    /**
     * Set when postedUpdate is queued and cleared when it runs or in stop(). This way a burst of
     * frames posts at most one update.
     */
    private volatile boolean updatePosted;

    // Width/height aspect of the last frame, 0 until known
    private float frameAspect;

    private final Runnable postedUpdate = () -> {
        updatePosted = false;
        update();
    };

    // Kept in a field so the same sink can be removed in stop()
    private final VideoSink frameSink = new VideoSink() {
        @Override
        public void setParentSink(VideoSink parent) {
            VideoSink.super.setParentSink(parent);
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            // Called on the call thread; posts an update to the UI thread
            // once frames resume after a stall
            final boolean wasStalled = SystemClock.elapsedRealtime() - lastFrameTime > STALL_MS;
            lastFrameTime = SystemClock.elapsedRealtime();
            frameWidth = videoFrame.getRotatedWidth();
            frameHeight = videoFrame.getRotatedHeight();
            textureView.renderer.onFrame(videoFrame);
            if (wasStalled && !updatePosted) {
                updatePosted = true;
                AndroidUtilities.runOnUIThread(postedUpdate);
            }
        }
    };

    public CallPipSelfView(@NonNull Context context) {
        super(context);

        frame = new FrameLayout(context);
        frame.setBackgroundColor(0xff1b1f23);
        frame.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        frame.setClipToOutline(true);
        frame.setElevation(AndroidUtilities.dp(2));

        // renderer.init() is called in start() with the capture device's
        // shared EGL context
        textureView = new VoIPTextureView(context, false, true, false, false);
        textureView.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        textureView.renderer.setEnableHardwareScaler(true);
        textureView.renderer.setMirror(true);
        // Fill scaling crops the video to the frame, whose aspect onMeasure() matches to the last
        // frame.
        textureView.scaleType = VoIPTextureView.SCALE_TYPE_FILL;
        // Hides the idle background
        if (textureView.backgroundView != null) {
            textureView.backgroundView.setVisibility(GONE);
        }
        frame.addView(textureView);

        // Starts hidden; setShown() animates it in (scale 0.6 -> 1, alpha 0 -> 1)
        frame.setAlpha(0f);
        frame.setScaleX(0.6f);
        frame.setScaleY(0.6f);
        frame.setVisibility(INVISIBLE);
        addView(frame);
    }

    /**
     * Screen sharing is excluded even though it reports active video. A null service counts as
     * off.
     */
    public static boolean isCameraOn(@Nullable VoIPService service) {
        return service != null &&
                service.getVideoState(false) == Instance.VIDEO_STATE_ACTIVE &&
                !service.isScreencast();
    }

    /**
     * An equal value is ignored so a running animation isn't restarted. Cancelling first lets a
     * show interrupt a hide midway, starting from the current alpha and scale.
     */
    private void setShown(boolean show) {
        if (shown == show) {
            return;
        }
        shown = show;
        frame.animate().cancel();
        if (show) {
            frame.setVisibility(VISIBLE);
            frame.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setDuration(220)
                    .setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT)
                    .withEndAction(null)
                    .start();
        } else {
            // Only the hide sets INVISIBLE, and only once its animation ends.
            frame.animate().alpha(0f).scaleX(0.6f).scaleY(0.6f)
                    .setDuration(180)
                    .setInterpolator(CubicBezierInterpolator.EASE_OUT)
                    .withEndAction(() -> frame.setVisibility(INVISIBLE))
                    .start();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the frame margin pixels in from this view's right and top edges.
        final int maxRight = r - l - margin;
        frame.layout(maxRight - frame.getMeasuredWidth(), margin,
                maxRight, margin + frame.getMeasuredHeight());
        // Scale from the top-trailing corner instead of the center
        frame.setPivotX(frame.getMeasuredWidth());
        frame.setPivotY(0f);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);

        final float aspect = frameAspect > 0 ? frameAspect : DEFAULT_ASPECT;
        // Solves natW × natH = 0.1 × area with natW = natH × aspect. A 400×600 parent at aspect
        // 0.75 gives natH ≈ 178.9 and natW ≈ 134.2, under the caps of 252 and 168, so the frame is
        // 134×179.
        final float natH = (float) Math.sqrt(AREA_FRACTION * parentWidth * parentHeight / aspect);
        final float natW = natH * aspect;

        // A wide frame gets capped. At aspect 4 in that parent, natW ≈ 310 exceeds 168, so scale ≈
        // 0.54 and the frame becomes 168×42. scale never exceeds 1, and Math.max(1f, …) keeps the
        // divisors nonzero.
        final float scale = Math.min(1f,
                Math.min(parentWidth * MAX_SIDE_FRACTION / Math.max(1f, natW),
                        parentHeight * MAX_SIDE_FRACTION / Math.max(1f, natH)));
        final int finalW = Math.max(1, Math.round(natW * scale));
        final int finalH = Math.max(1, Math.round(natH * scale));

        frame.measure(
                MeasureSpec.makeMeasureSpec(finalW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalH, MeasureSpec.EXACTLY));
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Initialized before the sink is added because frames can arrive as soon as it is
        // registered.
        textureView.renderer.init(VideoCapturerDevice.getEglBase().getEglBaseContext(), null);
        // Frames are fed to the renderer whether the preview is shown or hidden
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.addExtraLocalSink(frameSink);
        }
        update();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        VoIPService service = VoIPService.getSharedInstance();
        // The sink is removed before the renderer is released so no later frame reaches it. The
        // queued update is cancelled and the flag cleared so a later start() can post again.
        if (service != null) {
            service.removeExtraLocalSink(frameSink);
        }
        AndroidUtilities.cancelRunOnUIThread(postedUpdate);
        updatePosted = false;
        textureView.renderer.release();
    }

    public void update() {
        if (!started) {
            return;
        }
        VoIPService service = VoIPService.getSharedInstance();

        final boolean cameraOn = isCameraOn(service);
        // Arriving frames trigger update() only on recovery, so hiding after frames stop depends
        // on the owner calling update().
        final boolean stalled = SystemClock.elapsedRealtime() - lastFrameTime >= STALL_MS;

        // Mirroring follows which lens is active
        if (service != null && mirror != service.isFrontFaceCamera()) {
            mirror = service.isFrontFaceCamera();
            textureView.renderer.setMirror(mirror);
        }

        final int w = frameWidth, h = frameHeight;
        final float aspect = (w > 0 && h > 0) ? (float) w / h : 0f;
        // Aspect changes of 0.01 or less are ignored. A larger change requests layout so
        // onMeasure() resizes the frame.
        if (aspect > 0 && Math.abs(aspect - frameAspect) > 0.01f) {
            frameAspect = aspect;
            requestLayout();
        }

        setShown(cameraOn && !stalled);
    }

}
