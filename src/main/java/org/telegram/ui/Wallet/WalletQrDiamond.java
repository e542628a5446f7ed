/*
 * Shows a draggable 3D diamond on a GL texture view layered over a static image. The image stays
 * visible until the first ready frame, and comes back after a render error. While idle, the pose
 * spins at a constant rate taken from uptime. A touch enlarges the view with a spring and lets
 * drags set yaw and pitch. On release, the spin phase is re-anchored so idle rotation continues
 * from the dragged yaw while pitch eases back to level. updatePose is the texture view's callback
 * that reads this shared pose state, and isStatic tells callers when to skip the animated version.
 */
package org.telegram.ui.Wallet;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LiteMode;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.GLIcon.WalletDiamondTextureView;

final class WalletQrDiamond extends FrameLayout {
    static final float OVERHANG = 1.35F;
    private final ImageView fallback;
    private final WalletDiamondTextureView surface;
    /**
     * Id of the pointer driving the drag, or -1 when no finger is down; most touch and pose logic
     * branches on it.
     */
    private int pointer = -1;
    /**
     * spinOffset shifts the idle phase so spinning resumes where a drag left off, and scale
     * mirrors the spring's current value.
     */
    private float lastX, lastY, yaw, pitch, spinOffset, scale = 1f;
    /**
     * True while the release animation eases pitch back, which keeps updatePose from overwriting
     * yaw and pitch with the idle pose.
     */
    private boolean returning;
    private ValueAnimator returnAnimator;
    private SpringAnimation scaleSpring;

    /**
     * The idle angle grows with uptime at IDLE_SPEED radians per second and is wrapped to one turn
     * before the offset is added, so a full spin takes about 10.5 seconds.
     */
    private float restingYaw() {
        return spinOffset + (float) (SystemClock.uptimeMillis() / 1000.0 * IDLE_SPEED % (Math.PI * 2));
    }

    private static final float IDLE_SPEED = 0.5961172F;

    private void updatePose() {
        // The surface is told it is zooming while a finger is down, while returning, or until the
        // spring settles back to about 1.
        boolean zooming = pointer != -1 || returning || scale > 1.001f;
        if (pointer == -1 && !returning) {
            yaw = restingYaw();
            pitch = 0;
        }
        surface.setPose(yaw, pitch, zooming, zooming);
    }

    private void animateScale(float target) {
        // The spring is built once, starting from the current scale, and later calls only move its
        // target.
        if (scaleSpring == null) {
            scaleSpring = new SpringAnimation(new FloatValueHolder(scale));
            // A damping ratio below one lets the enlargement overshoot and settle with a slight
            // bounce.
            scaleSpring.setSpring(new SpringForce(target).setDampingRatio(.55f).setStiffness(280));
            scaleSpring.setMinimumVisibleChange(.001f);
            // Each frame writes the value both to scale, which updatePose and touch handling read,
            // and to the view's own scale.
            scaleSpring.addUpdateListener((animation, value, velocity) -> {
                scale = value;
                setScaleX(value);
                setScaleY(value);
            });
        }
        scaleSpring.animateToFinalPosition(target);
    }

    public WalletQrDiamond(Context context) {
        super(context);
        setClipChildren(false);
        fallback = new ImageView(context);
        fallback.setImageResource(R.drawable.mini_gram_72);
        fallback.setScaleX(0.7407407f);
        fallback.setScaleY(0.7407407f);
        addView(fallback, LayoutHelper.createFrame(-1, -1f));
        // The fallback is hidden only once the surface reports ready on an updated frame. A render
        // error pauses and removes the surface and brings the image back.
        surface = new WalletDiamondTextureView(context, this::updatePose, 0) {
            @Override
            public void onRenderError() {
                setPaused(true);
                setVisibility(GONE);
                fallback.setVisibility(VISIBLE);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                super.onSurfaceTextureUpdated(texture);
                if (isReady() && fallback.getVisibility() == VISIBLE) fallback.setVisibility(INVISIBLE);
            }
        };
        addView(surface, LayoutHelper.createFrame(-1, -1f));
    }

    private static final float ENLARGED_SCALE = 3;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        surface.setPaused(false);
    }

    public void onDetachedFromWindow() {
        // Rendering runs only while attached, and detaching also jumps both animations to their
        // end so no listener keeps changing the view and the idle pose can resume.
        surface.setPaused(true);
        if (returnAnimator != null) returnAnimator.end();
        if (scaleSpring != null) scaleSpring.skipToEnd();
        super.onDetachedFromWindow();
    }

    private void release() {
        pointer = -1;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        // Re-anchors the idle phase so that restingYaw() now equals the current yaw, letting the
        // spin continue without a jump; IEEEremainder keeps the offset within plus or minus pi.
        spinOffset = (float) Math.IEEEremainder(spinOffset + yaw - restingYaw(), Math.PI * 2);
        // Pitch is wrapped the same way, so 7 radians becomes about 0.72, and is then scaled
        // toward zero over 350 ms.
        float releasePitch = (float) Math.IEEEremainder(pitch, Math.PI * 2);
        returning = true;
        returnAnimator = ValueAnimator.ofFloat(0, 1);
        returnAnimator.setDuration(350);
        returnAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        returnAnimator.addUpdateListener(animation -> {
            float remaining = 1 - (float) animation.getAnimatedValue();
            yaw = restingYaw();
            pitch = releasePitch * remaining;
            // returning clears on the last frame, after which updatePose resumes the idle pose.
            returning = remaining > 0;
        });
        returnAnimator.start();
        animateScale(1);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches pass through while the fallback image is showing, so the static state never
        // captures drags.
        if (!surface.isReady() || surface.getVisibility() != VISIBLE) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When idle, the drag starts from the angle currently shown. During a return, or
                // while still enlarged, the current yaw and pitch are kept.
                if (!returning && scale <= 1.001f) {
                    yaw = restingYaw();
                    pitch = 0;
                }
                if (returnAnimator != null) {
                    returnAnimator.cancel();
                    returnAnimator = null;
                }
                returning = false;
                pointer = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                // Stops the parent from intercepting the gesture, so a scrolling container cannot
                // take over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                animateScale(ENLARGED_SCALE);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pointer == -1) return false;
                int index = event.findPointerIndex(pointer);
                // If the tracked pointer is gone, the drag ends as if released.
                if (index < 0) {
                    release();
                    return true;
                }
                // A drag turns 0.8 degrees per density-independent pixel: at density 2, a 100 px
                // move is 50 dp, or 40 degrees.
                float radiansPerPixel = (float) Math.toRadians(0.8f) / AndroidUtilities.density;
                yaw += (event.getX(index) - lastX) * radiansPerPixel;
                pitch += (event.getY(index) - lastY) * radiansPerPixel;
                lastX = event.getX(index);
                lastY = event.getY(index);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == pointer) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers and takes its position, so the next move does not jump.
                    int replacement = event.getActionIndex() == 0 ? 1 : 0;
                    pointer = event.getPointerId(replacement);
                    lastX = event.getX(replacement);
                    lastY = event.getY(replacement);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pointer != -1) release();
                return true;
        }
        // Other actions are consumed only while a drag is in progress.
        return pointer != -1;
    }

    public static boolean isStatic(Context context) {
        if (SharedConfig.getDevicePerformanceClass() == SharedConfig.PERFORMANCE_CLASS_LOW || LiteMode.isPowerSaverApplied()) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its high 16 bits, so any value below 0x30000
        // means no OpenGL ES 3.0. A missing service also counts as static.
        return am == null || am.getDeviceConfigurationInfo().reqGlEsVersion < 0x30000;
    }
}
