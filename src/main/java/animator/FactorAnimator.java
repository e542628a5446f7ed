/*
 * Animates one float factor towards a target over a fixed duration with an interpolator, and
 * reports every step and the end to a listener together with the animator's id, so one listener
 * can tell several animators apart.
 */
package animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class FactorAnimator {

    public interface FactorChangeListener {
        /** Called on every step: factor is the current value, fraction the linear time 0..1. */
        void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator);

        /** Called once the factor has reached its target; nothing to do unless a listener wants it. */
        default void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
            FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
        }
    }

    private final int id;
    private final FactorChangeListener listener;
    private final Interpolator interpolator;
    private final long duration;
    private float factor;
    private float toFactor;
    private ValueAnimator animator;

    public FactorAnimator(int id, FactorChangeListener listener, Interpolator interpolator, long duration) {
        this(id, listener, interpolator, duration, 0f);
    }

    public FactorAnimator(int id, FactorChangeListener listener, Interpolator interpolator, long duration, float startFactor) {
        this.id = id;
        this.listener = listener;
        this.interpolator = interpolator;
        this.duration = duration;
        this.factor = this.toFactor = startFactor;
    }

    public int getId() {
        return id;
    }

    public float getFactor() {
        return factor;
    }

    /** The value the factor is heading to (equal to getFactor when idle). */
    public float getToFactor() {
        return toFactor;
    }

    public boolean isAnimating() {
        return animator != null;
    }

    /** Stops a running animation where it is, without telling the listener. */
    public void cancel() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
            toFactor = factor;
        }
    }

    /** Jumps to the factor at once (cancelling any animation) without telling the listener. */
    public void setFactor(float factor) {
        cancel();
        this.factor = this.toFactor = factor;
    }

    /** Jumps to the factor at once and tells the listener, if it changes. */
    public void forceFactor(float factor) {
        boolean changed = this.factor != factor || isAnimating();
        setFactor(factor);
        if (changed && listener != null) {
            listener.onFactorChanged(id, factor, 1f, this);
            listener.onFactorChangeFinished(id, factor, this);
        }
    }

    /** Animates from the current factor to the target; a repeated call with the same target keeps the running animation. */
    public void animateTo(float target) {
        if (isAnimating() && toFactor == target) {
            return;
        }
        cancel();
        if (factor == target) {
            return;
        }
        final float from = factor;
        toFactor = target;
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(duration);
        a.addUpdateListener(va -> {
            if (animator != va) return;
            float fraction = va.getAnimatedFraction();
            float t = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
            factor = from + (target - from) * t;
            if (listener != null) listener.onFactorChanged(id, factor, fraction, this);
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != animation) return;
                animator = null;
                factor = target;
                if (listener != null) {
                    listener.onFactorChanged(id, factor, 1f, FactorAnimator.this);
                    listener.onFactorChangeFinished(id, factor, FactorAnimator.this);
                }
            }
        });
        animator = a;
        a.start();
    }

    /** Animates to the target, or jumps there (telling the listener) when animated is false. */
    public void animateTo(float target, boolean animated) {
        if (animated) {
            animateTo(target);
        } else {
            forceFactor(target);
        }
    }
}
