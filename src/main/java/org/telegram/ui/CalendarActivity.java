package org.telegram.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The calendar of a chat's media by day. Only the month view's row animation, driven by
 * MonthAnimationUpdateListener, is written yet; nothing opens this screen so far.
 */
public class CalendarActivity extends BaseFragment {

    public CalendarActivity(Bundle args) {
        super(args);
    }

    /** A row of a month as it animates: its progress, vertical offset and scale. */
    public static class RowAnimationValue {
        public float value;
        public float offset;
        public float scale = 1f;
    }

    public static class MonthView extends FrameLayout {

        public MonthView(Context context) {
            super(context);
        }

        /** Moves the row from the start to the end values by the animator's fraction and draws the month again. */
        public static void updateRow(MonthView monthView, RowAnimationValue rowValue, float startValue, float endValue, float startOffset, float endOffset, float startScale, float endScale, ValueAnimator animator) {
            float t = animator.getAnimatedFraction();
            rowValue.value = startValue + (endValue - startValue) * t;
            rowValue.offset = startOffset + (endOffset - startOffset) * t;
            rowValue.scale = startScale + (endScale - startScale) * t;
            monthView.invalidate();
        }
    }
}
