/*
 * Passes every frame of a ValueAnimator to GroupCallActivity.onAnimatorUpdate, along with three
 * floats and an int fixed at construction.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;

// Animator update listener that forwards the captured values to GroupCallActivity.
public final class GroupCallAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final GroupCallActivity activity;
    public final float fromValue;
    public final float midValue;
    public final float toValue;
    public final int durationMs;

    public GroupCallAnimatorListener(GroupCallActivity activity, float fromValue, float midValue, float toValue, int durationMs) {
        this.activity = activity;
        this.fromValue = fromValue;
        this.midValue = midValue;
        this.toValue = toValue;
        this.durationMs = durationMs;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator is passed last so the handler can read the current frame from it. The
        // captured values stay the same on every frame.
        GroupCallActivity.onAnimatorUpdate(activity, fromValue, midValue, toValue, durationMs, animator);
    }
}
