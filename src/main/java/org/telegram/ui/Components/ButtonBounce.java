/*
 * The press feedback of a tappable view: while pressed it shrinks a little, and on release it
 * springs back with a small overshoot. The owner reads getScale when drawing.
 */
package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class ButtonBounce {

    private final View view;
    private Runnable additionalInvalidate;
    private ValueAnimator animator;
    private float pressProgress;
    private boolean pressed;

    public ButtonBounce(View view) {
        this.view = view;
    }

    /** Also runs this whenever the scale changes (for owners that draw elsewhere too). */
    public void setAdditionalInvalidate(Runnable additionalInvalidate) {
        this.additionalInvalidate = additionalInvalidate;
    }

    public void setPressed(boolean pressed) {
        if (this.pressed == pressed) return;
        this.pressed = pressed;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(pressProgress, pressed ? 1f : 0f);
        animator.addUpdateListener(a -> {
            pressProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        if (pressed) {
            animator.setDuration(60);
            animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        } else {
            animator.setDuration(350);
            animator.setInterpolator(new OvershootInterpolator(5f));
        }
        animator.start();
    }

    /** The scale to draw at: 1 - diff when fully pressed, 1 when released (briefly above it on the rebound). */
    public float getScale(float diff) {
        return 1f - diff * pressProgress;
    }

    private void invalidate() {
        if (view != null) view.invalidate();
        if (additionalInvalidate != null) additionalInvalidate.run();
    }
}
