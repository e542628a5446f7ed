package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The press feedback of a button drawn by its view: while pressed the view shrinks a little,
 * and springs back when released. The view reads getScale(diff) in its draw and scales by it.
 */
public class ButtonBounce {

    private final View view;
    private boolean pressed;
    private float pressedT;
    private ValueAnimator animator;

    public ButtonBounce(View view) {
        this.view = view;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(pressedT, pressed ? 1f : 0f);
        animator.addUpdateListener(a -> {
            pressedT = (float) a.getAnimatedValue();
            if (view != null) {
                view.invalidate();
            }
        });
        animator.setDuration(pressed ? 60 : 200);
        animator.setInterpolator(pressed ? CubicBezierInterpolator.EASE_OUT : CubicBezierInterpolator.EASE_OUT_BACK);
        animator.start();
    }

    /** 1 when released, down to 1 - diff while fully pressed. */
    public float getScale(float diff) {
        return 1f - diff * pressedT;
    }
}
