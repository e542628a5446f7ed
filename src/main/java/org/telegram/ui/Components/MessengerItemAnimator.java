package org.telegram.ui.Components;

import android.animation.TimeInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The library's item animator with the two settings the messenger's lists give it: the curve of
 * row moves and the curve of rows sliding in. Each is set on the row's animation as it starts.
 */
public class MessengerItemAnimator extends DefaultItemAnimator {

    private TimeInterpolator moveInterpolator;
    private TimeInterpolator translationInterpolator;

    public void setMoveInterpolator(TimeInterpolator interpolator) {
        moveInterpolator = interpolator;
    }

    public void setTranslationInterpolator(TimeInterpolator interpolator) {
        translationInterpolator = interpolator;
    }

    @Override
    public void onMoveStarting(RecyclerView.ViewHolder item) {
        if (moveInterpolator != null) {
            item.itemView.animate().setInterpolator(moveInterpolator);
        }
        super.onMoveStarting(item);
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        if (translationInterpolator != null) {
            item.itemView.animate().setInterpolator(translationInterpolator);
        }
        super.onAddStarting(item);
    }

    private boolean delayAnimations = true;

    /**
     * With false, rows being removed vanish at once, so the moves and additions that the library
     * starts after the removals are not held back (the downloads list turns this off).
     */
    public void setDelayAnimations(boolean delay) {
        delayAnimations = delay;
    }

    @Override
    public long getRemoveDuration() {
        return delayAnimations ? super.getRemoveDuration() : 0;
    }
}
