/*
 * A float that eases toward whatever target it is given, driven by drawing: each set(target)
 * (usually called from onDraw) returns the value for this frame and asks the owner to draw again
 * while it is still moving.
 */
package org.telegram.ui.Components;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.view.View;

/**
 * A new target starts a transition from the current value: it waits delay ms, then runs duration
 * ms through the interpolator. force(value) jumps without animation.
 */
public class AnimatedFloat {

    private final View parent;
    private final Runnable invalidate;
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;

    private float value;
    private float startValue;
    private float target;
    private long startTime;
    private boolean firstSet = true;
    private boolean inProgress;

    public AnimatedFloat(View parent, long duration, TimeInterpolator interpolator) {
        this(parent, null, 0, 0, duration, interpolator);
    }

    public AnimatedFloat(View parent, long delay, long duration, TimeInterpolator interpolator) {
        this(parent, null, 0, delay, duration, interpolator);
    }

    public AnimatedFloat(Runnable invalidate, long duration, TimeInterpolator interpolator) {
        this(null, invalidate, 0, 0, duration, interpolator);
    }

    public AnimatedFloat(Runnable invalidate, long delay, long duration, TimeInterpolator interpolator) {
        this(null, invalidate, 0, delay, duration, interpolator);
    }

    /** Starts at initial; the first set() then animates from it instead of jumping. */
    public AnimatedFloat(float initial, Runnable invalidate, long delay, long duration, TimeInterpolator interpolator) {
        this(null, invalidate, initial, delay, duration, interpolator);
        firstSet = false;
    }

    private AnimatedFloat(View parent, Runnable invalidate, float initial, long delay, long duration, TimeInterpolator interpolator) {
        this.parent = parent;
        this.invalidate = invalidate;
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
        value = startValue = target = initial;
    }

    public float get() {
        return value;
    }

    public float set(boolean target) {
        return set(target ? 1f : 0f, false);
    }

    public float set(boolean target, boolean force) {
        return set(target ? 1f : 0f, force);
    }

    public float set(float target) {
        return set(target, false);
    }

    /**
     * The value for this frame on the way to target; the first call (unless an initial value was
     * given) and force jump straight to it.
     */
    public float set(float target, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (force || firstSet || duration <= 0 && delay <= 0) {
            value = startValue = this.target = target;
            inProgress = false;
            firstSet = false;
            return value;
        }
        if (target != this.target) {
            this.target = target;
            startValue = value;
            startTime = now;
            inProgress = true;
        }
        if (inProgress) {
            long t = now - startTime - delay;
            if (t < 0) {
                invalidateOwner();
            } else if (duration <= 0 || t >= duration) {
                value = this.target;
                inProgress = false;
            } else {
                float p = (float) t / duration;
                if (interpolator != null) p = interpolator.getInterpolation(p);
                value = startValue + (this.target - startValue) * p;
                invalidateOwner();
            }
        }
        return value;
    }

    public void force(float value) {
        set(value, true);
    }

    public void force(boolean value) {
        set(value ? 1f : 0f, true);
    }

    /** A transition is still running (or waiting out its delay). */
    public boolean isInProgress() {
        return inProgress;
    }

    private void invalidateOwner() {
        if (parent != null) parent.invalidate();
        if (invalidate != null) invalidate.run();
    }
}
