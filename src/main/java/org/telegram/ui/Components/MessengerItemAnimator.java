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

    private TimeInterpolator interpolator;

    /** One length for every kind of row animation (add, remove, move, change), in ms. */
    public void setDurations(long duration) {
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }

    /** One curve for every kind of row animation: moves, rows sliding in, removals and changes. */
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        moveInterpolator = interpolator;
        translationInterpolator = interpolator;
    }

    @Override
    public void onRemoveStarting(RecyclerView.ViewHolder item) {
        if (interpolator != null) {
            item.itemView.animate().setInterpolator(interpolator);
        }
        super.onRemoveStarting(item);
    }

    @Override
    public void onChangeStarting(RecyclerView.ViewHolder item, boolean oldItem) {
        if (interpolator != null) {
            item.itemView.animate().setInterpolator(interpolator);
        }
        super.onChangeStarting(item, oldItem);
    }
}
