/*
 * A boolean animator: it keeps a true/false value and animates a factor between 0 (false) and 1
 * (true) whenever the value changes. (The name is the one its callers import; it is no download
 * manager.)
 */
package animator;

import android.view.animation.Interpolator;

public class DownloadManager extends FactorAnimator {

    private boolean value;

    public DownloadManager(int id, FactorChangeListener listener, Interpolator interpolator, long duration) {
        this(id, listener, interpolator, duration, false);
    }

    public DownloadManager(int id, FactorChangeListener listener, Interpolator interpolator, long duration, boolean initialValue) {
        super(id, listener, interpolator, duration, initialValue ? 1f : 0f);
        this.value = initialValue;
    }

    /** The target value (the factor may still be on its way to it). */
    public boolean getValue() {
        return value;
    }

    /** The animated factor: 0 for false, 1 for true, in between while animating. */
    public float getFloatValue() {
        return getFactor();
    }

    /** Sets the value; animated moves the factor over the duration, otherwise it jumps. */
    public void setValue(boolean value, boolean animated) {
        this.value = value;
        animateTo(value ? 1f : 0f, animated);
    }

    public void animateTo(boolean value, boolean animated) {
        setValue(value, animated);
    }
}
