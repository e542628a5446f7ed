/*
 * Turns each frame of a ValueAnimator into a call to LoginActivity's static
 * updateLoginButtonAnimation, which animates the login button. The constructor captures the
 * button's starting width and height, its margin layout params, its start and end top and bottom
 * margins, two fractions and a duration. Every field is final, so one listener serves a single
 * animation run with fixed endpoints.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import org.telegram.ui.Components.TransformableLoginButtonView;

public final class LoginButtonAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LoginActivity activity;
    public final int startWidth;
    public final int startHeight;
    public final ViewGroup.MarginLayoutParams layoutParams;
    public final int startMarginTop;
    public final int startMarginBottom;
    public final int endMarginTop;
    public final TransformableLoginButtonView buttonView;
    public final float startFraction;
    public final int endMarginBottom;
    public final float endFraction;
    public final int duration;

    public LoginButtonAnimatorListener(
        LoginActivity activity,
        int startWidth,
        int startHeight,
        ViewGroup.MarginLayoutParams layoutParams,
        int startMarginTop,
        int startMarginBottom,
        int endMarginTop,
        TransformableLoginButtonView buttonView,
        float startFraction,
        int endMarginBottom,
        float endFraction,
        int duration
    ) {
        this.activity = activity;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.layoutParams = layoutParams;
        this.startMarginTop = startMarginTop;
        this.startMarginBottom = startMarginBottom;
        this.endMarginTop = endMarginTop;
        this.buttonView = buttonView;
        this.startFraction = startFraction;
        this.endMarginBottom = endMarginBottom;
        this.endFraction = endFraction;
        this.duration = duration;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        // The arguments must follow the static method's parameter order exactly. It mixes margins
        // and fractions, so swapping two same-typed ints, such as endMarginTop and
        // endMarginBottom, would still compile but animate the wrong margin. The animator is
        // passed last so the method can read the current frame's progress.
        LoginActivity.updateLoginButtonAnimation(
            activity, startWidth, startHeight, layoutParams, startMarginTop, startMarginBottom, endMarginTop,
            buttonView, startFraction, endMarginBottom, endFraction, duration, it
        );
    }
}
