/*
 * A horizontal slider with a float progress from 0 to 1: a track, the filled part up to the thumb,
 * optional separator marks (one per allowed value) and a round thumb. Dragging it tells the delegate
 * the new progress: on release (stop = true), and while dragging too when reportChanges is set.
 * With the delegate's getStepsCount() above 0 the progress snaps to those steps.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class SeekBarView extends FrameLayout {

    public interface SeekBarViewDelegate {
        void onSeekBarDrag(boolean stop, float progress);

        void onSeekBarPressed(boolean pressed);

        default CharSequence getContentDescription() {
            return null;
        }

        /** How many steps the bar snaps to; 0 for a free float. */
        default int getStepsCount() {
            return 0;
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbSize = AndroidUtilities.dp(24);
    private final int selectorWidth = AndroidUtilities.dp(6);
    private float progress;
    private boolean pressed;
    private boolean reportChanges;
    private int separatorsCount;
    private SeekBarViewDelegate delegate;
    private final FloatSeekBarAccessibilityDelegate seekBarAccessibilityDelegate;

    public SeekBarView(Context context) {
        super(context);
        setWillNotDraw(false);
        seekBarAccessibilityDelegate = new FloatSeekBarAccessibilityDelegate() {
            @Override
            public float getProgress() {
                return progress;
            }

            @Override
            public void setProgress(float value) {
                pressed = true;
                setProgressInternal(value, true);
                pressed = false;
            }

            @Override
            protected float getDelta() {
                int steps = delegate == null ? 0 : delegate.getStepsCount();
                return steps > 0 ? 1f / steps : super.getDelta();
            }
        };
        setAccessibilityDelegate(seekBarAccessibilityDelegate);
    }

    public void setReportChanges(boolean value) {
        reportChanges = value;
    }

    public void setSeparatorsCount(int count) {
        separatorsCount = count;
        invalidate();
    }

    public void setDelegate(SeekBarViewDelegate seekBarViewDelegate) {
        delegate = seekBarViewDelegate;
    }

    public float getProgress() {
        return progress;
    }

    /** Moves the thumb without telling the delegate. */
    public void setProgress(float value) {
        progress = clamp(value);
        invalidate();
    }

    public FloatSeekBarAccessibilityDelegate getSeekBarAccessibilityDelegate() {
        return seekBarAccessibilityDelegate;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /** Snaps to the delegate's steps, stores and reports the progress. */
    private void setProgressInternal(float value, boolean stop) {
        float newProgress = clamp(value);
        int steps = delegate == null ? 0 : delegate.getStepsCount();
        if (steps > 0) {
            newProgress = Math.round(newProgress * steps) / (float) steps;
        }
        progress = newProgress;
        invalidate();
        if (delegate != null && (stop || reportChanges)) {
            delegate.onSeekBarDrag(stop, progress);
        }
    }

    private float progressAt(float x) {
        int usable = getMeasuredWidth() - thumbSize;
        if (usable <= 0) {
            return progress;
        }
        return (x - thumbSize / 2f) / usable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (delegate != null) {
                    delegate.onSeekBarPressed(true);
                }
                setProgressInternal(progressAt(event.getX()), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    setProgressInternal(progressAt(event.getX()), false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setProgressInternal(progressAt(event.getX()), true);
                    }
                    if (delegate != null) {
                        delegate.onSeekBarPressed(false);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = (getMeasuredHeight() - AndroidUtilities.dp(2)) / 2;
        int left = thumbSize / 2;
        int width = getMeasuredWidth() - thumbSize;
        trackPaint.setColor(Theme.getColor(Theme.key_switchTrack));
        fillPaint.setColor(Theme.getColor(Theme.key_switchTrackChecked));
        canvas.drawRect(left, top, left + width, top + AndroidUtilities.dp(2), trackPaint);
        if (separatorsCount > 1) {
            for (int a = 0; a < separatorsCount; a++) {
                float x = left + width * a / (float) (separatorsCount - 1);
                canvas.drawCircle(x, top + AndroidUtilities.dp(1), AndroidUtilities.dp(3), x <= left + width * progress ? fillPaint : trackPaint);
            }
        }
        float thumbX = left + width * progress;
        canvas.drawRect(left, top, thumbX, top + AndroidUtilities.dp(2), fillPaint);
        canvas.drawCircle(thumbX, top + AndroidUtilities.dp(1), (pressed ? thumbSize : thumbSize - selectorWidth) / 2f, fillPaint);
    }

    @Override
    public CharSequence getContentDescription() {
        CharSequence description = delegate == null ? null : delegate.getContentDescription();
        return description != null ? description : super.getContentDescription();
    }
}
