package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A horizontal slider with a few labelled stops (for example Low / Medium / High). The labels sit
 * above a line with one dot per stop; the chosen stop is drawn larger in the accent colour. A tap
 * or a drag that ends on another stop selects it and reports its index to the callback, and every
 * finished touch reports onTouchEnd.
 */
public class SlideChooseView extends View {

    public interface Callback {
        void onOptionSelected(int index);

        default void onTouchEnd() {
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String[] options = new String[0];
    private int selectedIndex;
    private float touchX = -1;
    private Callback callback;

    public SlideChooseView(Context context) {
        super(context);
        textPaint.setTextSize(AndroidUtilities.dp(13));
        linePaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Replaces the stops with the given labels and marks the one at selected as chosen. */
    public void setOptions(int selected, String... options) {
        this.options = options == null ? new String[0] : options;
        this.selectedIndex = Math.max(0, Math.min(selected, this.options.length - 1));
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + sideSize;
    }

    private float stopX(int index) {
        float width = getWidth() - getPaddingRight() - sideSize - left();
        return options.length <= 1 ? left() : left() + width * index / (options.length - 1);
    }

    private int nearestStop(float x) {
        int best = 0;
        for (int i = 1; i < options.length; i++) {
            if (Math.abs(stopX(i) - x) < Math.abs(stopX(best) - x)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(74), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (options.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                touchX = Math.max(left(), Math.min(stopX(options.length - 1), event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = nearestStop(event.getAction() == MotionEvent.ACTION_UP ? event.getX() : stopX(selectedIndex));
                touchX = -1;
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (callback != null) {
                        callback.onOptionSelected(index);
                    }
                }
                invalidate();
                if (callback != null) {
                    callback.onTouchEnd();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (options.length == 0) {
            return;
        }
        float cy = AndroidUtilities.dp(52);
        int accent = Theme.getColor(Theme.key_switchTrackChecked);
        linePaint.setColor(Theme.getColor(Theme.key_switchTrack));
        canvas.drawLine(left(), cy, stopX(options.length - 1), cy, linePaint);
        float thumbX = touchX >= 0 ? touchX : stopX(selectedIndex);
        linePaint.setColor(accent);
        canvas.drawLine(left(), cy, thumbX, cy, linePaint);
        for (int i = 0; i < options.length; i++) {
            float x = stopX(i);
            linePaint.setColor(x <= thumbX ? accent : Theme.getColor(Theme.key_switchTrack));
            canvas.drawCircle(x, cy, AndroidUtilities.dp(4), linePaint);
            String label = options[i] == null ? "" : options[i];
            textPaint.setColor(i == selectedIndex ? accent : Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            textPaint.setTextSize(AndroidUtilities.dp(13));
            float textWidth = textPaint.measureText(label);
            if (labelAutoShrink && options.length > 1) {
                float room = (stopX(1) - stopX(0)) - AndroidUtilities.dp(4);
                if (textWidth > room && room > 0) {
                    textPaint.setTextSize(AndroidUtilities.dp(13) * room / textWidth);
                    textWidth = textPaint.measureText(label);
                }
            }
            float tx = Math.max(0, Math.min(getWidth() - textWidth, x - textWidth / 2));
            canvas.drawText(label, tx, AndroidUtilities.dp(28), textPaint);
        }
        linePaint.setColor(accent);
        canvas.drawCircle(thumbX, cy, AndroidUtilities.dp(8), linePaint);
    }

    /** The room between each end of the line and the view's padding, in pixels (28dp unless set). */
    private int sideSize = AndroidUtilities.dp(28);

    public void setSideSize(int sideSize) {
        this.sideSize = sideSize;
        invalidate();
    }

    /** The label of the stop at index, as given to setOptions. */
    public String getOption(int index) {
        return options[index];
    }

    private boolean labelAutoShrink;

    /** For layouts: the same slider, built from XML attributes (view_sticker_size_setting). */
    public SlideChooseView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(AndroidUtilities.dp(13));
        linePaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    /** Labels wider than the room between two stops are drawn smaller, so neighbours don't overlap. */
    public void enableLabelAutoShrink() {
        labelAutoShrink = true;
        invalidate();
    }
}
