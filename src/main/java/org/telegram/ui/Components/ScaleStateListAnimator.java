package org.telegram.ui.Components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/** Makes a view shrink a little while it is pressed and spring back when released. */
public class ScaleStateListAnimator {

    public static void apply(View view) {
        apply(view, .1f, 1.5f);
    }

    /** scale is how much smaller the pressed view gets (0.1 = 10%), tension how far it overshoots on release. */
    public static void apply(View view, float scale, float tension) {
        StateListAnimator animator = new StateListAnimator();
        animator.addState(new int[]{android.R.attr.state_pressed}, scaleTo(view, 1f - scale, 80, null));
        animator.addState(new int[0], scaleTo(view, 1f, 350, new OvershootInterpolator(tension)));
        view.setStateListAnimator(animator);
    }

    private static AnimatorSet scaleTo(View view, float to, long duration, OvershootInterpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, to), ObjectAnimator.ofFloat(view, View.SCALE_Y, to));
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        return set;
    }

    /** Takes the press scaling off again (and the scale back to 1). */
    public static void reset(View view) {
        view.setStateListAnimator(null);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
