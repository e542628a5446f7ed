/*
 * The wallet's diamond as a flat view: the tinted diamond sprite turning about its vertical axis.
 * It can spin on its own (setContinuousRotation), follow input (setInputDrivenRotation, with a
 * kick on every amount edit), lean with a pager swipe or a currency-conversion wobble, and grow in
 * with an intro. Transitions hand its angles to another diamond (copyRotationFrom, getFlightYaw).
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class WalletDiamondView extends View {

    /** The diamond's own blue, the tint it is drawn with. */
    private static final float TINT_R = 0f, TINT_G = .47809f, TINT_B = 1f;
    /** Degrees one amount edit turns an input-driven diamond. */
    private static final float EDIT_KICK = 60f;

    private final int sizeDp;
    private final boolean animated;
    private final WalletDiamondSprite sprite;

    private float yaw, pitch;
    private float yawTarget;
    /** Degrees per second of a continuous spin, 0 when not spinning. */
    private float spinSpeed;
    private boolean inputDriven;
    private boolean paused;
    private float swipe;
    private float wobble;
    private float intro = 1f;
    private long lastFrame;
    private boolean drawnOnce;
    private Runnable whenReady;

    public WalletDiamondView(Context context, int sizeDp) {
        this(context, sizeDp, false);
    }

    /** sizeDp is the diamond's size; animated lets it turn (else it stays still, facing front). */
    public WalletDiamondView(Context context, int sizeDp, boolean animated) {
        super(context);
        this.sizeDp = sizeDp;
        this.animated = animated;
        int px = AndroidUtilities.dp(sizeDp);
        sprite = new WalletDiamondSprite(px, px);
        sprite.setTint(TINT_R, TINT_G, TINT_B);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int px = AndroidUtilities.dp(sizeDp);
        setMeasuredDimension(resolveSize(px, widthMeasureSpec), resolveSize(px, heightMeasureSpec));
    }

    /** Spins on its own at degreesPerSecond. */
    public void setContinuousRotation(float degreesPerSecond) {
        spinSpeed = degreesPerSecond;
        inputDriven = false;
        invalidate();
    }

    /** Stops spinning; from now on it turns only when the amount is edited, settling facing front. */
    public void setInputDrivenRotation() {
        spinSpeed = 0f;
        inputDriven = true;
        yawTarget = Math.round(yaw / 360f) * 360f;
        invalidate();
    }

    /** An edit of the amount: a digit added turns it forward, one removed turns it back. */
    public void onAmountEdited(boolean grew) {
        if (!inputDriven) return;
        yawTarget += grew ? EDIT_KICK : -EDIT_KICK;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        lastFrame = 0;
        if (!paused) invalidate();
    }

    /** How far a pager swipe has gone (-1..1); the diamond leans with it. */
    public void setSwipeProgress(float progress, boolean touching) {
        swipe = progress;
        invalidate();
    }

    /** A sideways lean (-1..1) while a converted amount changes. */
    public void setConversionWobble(float value) {
        wobble = value;
        invalidate();
    }

    public float getConversionWobble() {
        return wobble;
    }

    /** How far the diamond has grown in (0..1). */
    public void setIntroProgress(float progress) {
        intro = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /** Current turn about the vertical axis, in degrees (with swipe and wobble). */
    public float getFlightYaw() {
        return yaw + swipe * 180f + wobble * 25f;
    }

    /** Current tilt toward the viewer, in degrees. */
    public float getFlightPitch() {
        return pitch;
    }

    /** Takes the other diamond's angles, so a hand-over between the two does not jump. */
    public void copyRotationFrom(WalletDiamondView other) {
        if (other == null) return;
        yaw = other.yaw;
        yawTarget = other.yawTarget;
        pitch = other.pitch;
        invalidate();
    }

    /** Runs r once the diamond has drawn (at once if it already has); null drops a pending one. */
    public void whenReady(Runnable r) {
        if (r != null && drawnOnce) {
            whenReady = null;
            r.run();
        } else {
            whenReady = r;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        float dt = lastFrame == 0 ? 0f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        boolean moving = false;
        if (animated && !paused) {
            if (spinSpeed != 0f) {
                yaw = (yaw + spinSpeed * dt) % 360f;
                moving = true;
            } else if (inputDriven && Math.abs(yawTarget - yaw) > 0.1f) {
                yaw += (yawTarget - yaw) * Math.min(1f, dt * 8f);
                moving = true;
            }
        }
        float size = Math.min(getWidth(), getHeight()) * intro;
        if (size > 0) {
            float turn = (float) Math.cos(Math.toRadians(getFlightYaw()));
            float tilt = (float) Math.cos(Math.toRadians(pitch));
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(Math.max(0.08f, Math.abs(turn)), tilt);
            sprite.setBounds((int) (-size / 2), (int) (-size / 2), (int) (size / 2), (int) (size / 2));
            sprite.setAlpha((int) (255 * intro));
            sprite.draw(canvas);
            canvas.restore();
        }
        if (!drawnOnce) {
            drawnOnce = true;
            Runnable r = whenReady;
            whenReady = null;
            if (r != null) post(r);
        }
        if (moving) invalidate();
    }

    /** An animated diamond plays its intro; a still one shows at once. */
    public boolean canAnimateIntro() {
        return animated;
    }

    /** The diamond can fly off (as a sent transfer's coin): it is animated and has drawn. */
    public boolean canAnimateFlight() {
        return animated && drawnOnce;
    }
}
