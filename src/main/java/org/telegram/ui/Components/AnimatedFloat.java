package org.telegram.ui.Components;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.view.View;

/**
 * A value that eases toward the target it is given while a view draws: each set(target) call
 * (made from onDraw) returns the value for this frame and invalidates the parent until the value
 * has arrived. A new target starts a new transition from the current value, after delay ms, lasting
 * duration ms along the interpolator.
 */
public class AnimatedFloat {

    private final View parent;
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;

    private float value;
    private float startValue;
    private float target;
    private long startTime;
    private boolean firstSet = true;

    public AnimatedFloat(View parent, long delay, long duration, TimeInterpolator interpolator) {
        this.parent = parent;
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float get() {
        return value;
    }

    /** The value for this frame on the way to target. */
    public float set(float target) {
        return set(target, false);
    }

    /** With force the value jumps to target at once (also the first call ever does). */
    public float set(float target, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (force || firstSet || duration <= 0) {
            firstSet = false;
            value = startValue = this.target = target;
            startTime = 0;
            return value;
        }
        if (target != this.target) {
            this.target = target;
            startValue = value;
            startTime = now;
        }
        if (startTime != 0) {
            long passed = now - startTime - delay;
            float t = passed <= 0 ? 0f : Math.min(1f, passed / (float) duration);
            float k = interpolator == null ? t : interpolator.getInterpolation(t);
            value = startValue + (this.target - startValue) * k;
            if (t >= 1f) {
                value = this.target;
                startTime = 0;
            } else if (parent != null) {
                parent.invalidate();
            }
        }
        return value;
    }
}
