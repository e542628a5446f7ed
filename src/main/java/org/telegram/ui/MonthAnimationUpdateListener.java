/*
 * Drives a row animation in a CalendarActivity.MonthView. On every animator update it passes the
 * month view, the row value, three start/end pairs (value, offset and scale) and the animator
 * itself to MonthView.updateRow.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;

/**
 * The listener is tied to one ChannelMonetizationLayout row, since the index and id cannot change
 * after construction.
 */
public final class MonthAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CalendarActivity.MonthView monthView;
    public final CalendarActivity.RowAnimationValue rowValue;
    public final float startValue;
    public final float endValue;
    public final float startOffset;
    public final float endOffset;
    public final float startScale;
    public final float endScale;

    public MonthAnimationUpdateListener(CalendarActivity.MonthView monthView, CalendarActivity.RowAnimationValue rowValue, float startValue, float endValue, float startOffset, float endOffset, float startScale, float endScale) {
        this.monthView = monthView;
        this.rowValue = rowValue;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The start/end pairs never change, so the animator argument is the only per-frame input
        // updateRow receives here.
        CalendarActivity.MonthView.updateRow(monthView, rowValue, startValue, endValue, startOffset, endOffset, startScale, endScale, valueAnimator);
    }
}
