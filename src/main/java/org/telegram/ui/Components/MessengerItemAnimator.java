package org.telegram.ui.Components;

import android.animation.TimeInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The library's item animator with the two settings the messenger's lists give it: the curve of
 * row moves and the curve of rows sliding in. Each is set on the row's animation as it is queued,
 * before the library starts it.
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
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
        if (moveInterpolator != null) {
            holder.itemView.animate().setInterpolator(moveInterpolator);
        }
        return result;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        if (translationInterpolator != null) {
            holder.itemView.animate().setInterpolator(translationInterpolator);
        }
        return result;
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
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        if (interpolator != null) {
            holder.itemView.animate().setInterpolator(interpolator);
        }
        return result;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        if (interpolator != null && oldHolder != newHolder) {
            oldHolder.itemView.animate().setInterpolator(interpolator);
            if (newHolder != null) {
                newHolder.itemView.animate().setInterpolator(interpolator);
            }
        }
        return result;
    }
}
