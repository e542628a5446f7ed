package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * A flat audio seek bar drawn by its parent view: a rounded track, the cached (downloaded) part,
 * the played part and a thumb circle. Drags are reported to the delegate as a 0..1 progress.
 */
public class SeekBar {

    public interface SeekBarDelegate {
        void onSeekBarDrag(float progress);

        default void onSeekBarContinuousDrag(float progress) {
        }

        default void onSeekBarPressed() {
        }

        default void onSeekBarReleased() {
        }

        default boolean isSeekBarDragAllowed() {
            return true;
        }

        default boolean reverseWaveform() {
            return false;
        }
    }

    private final View parentView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SeekBarDelegate delegate;
    private int width;
    private int height;
    private float progress;
    private float bufferedProgress;
    private float alpha = 1f;
    private int backgroundColor;
    private int cacheColor;
    private int progressColor;
    private int circleColor;
    private int selectedColor;
    private boolean pressed;

    public SeekBar(View parent) {
        parentView = parent;
    }

    /** Called when a timestamp link in the message should move the playback position. */
    public void onTimestampUpdate(URLSpanNoUnderline link) {
    }

    public void setDelegate(SeekBarDelegate seekBarDelegate) {
        delegate = seekBarDelegate;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setColors(int background, int cache, int progress, int circle, int selected) {
        backgroundColor = background;
        cacheColor = cache;
        progressColor = progress;
        circleColor = circle;
        selectedColor = selected;
    }

    public void setAlpha(float a) {
        alpha = a;
    }

    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public void setBufferedProgress(float value) {
        bufferedProgress = Math.max(0f, Math.min(1f, value));
    }

    public float getProgress() {
        return progress;
    }

    public boolean isDragging() {
        return pressed;
    }

    /** Starts, moves or ends a drag at x (px inside the bar); returns whether the bar took the touch. */
    public boolean onTouch(int action, float x, float y) {
        if (delegate == null || !delegate.isSeekBarDragAllowed()) {
            return false;
        }
        float p = width > 0 ? Math.max(0f, Math.min(1f, x / width)) : 0f;
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            if (y < 0 || y > height) {
                return false;
            }
            pressed = true;
            progress = p;
            delegate.onSeekBarPressed();
        } else if (action == android.view.MotionEvent.ACTION_MOVE && pressed) {
            progress = p;
            delegate.onSeekBarContinuousDrag(p);
        } else if ((action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) && pressed) {
            pressed = false;
            if (action == android.view.MotionEvent.ACTION_UP) {
                delegate.onSeekBarDrag(progress);
            }
            delegate.onSeekBarReleased();
        } else {
            return false;
        }
        if (parentView != null) {
            parentView.invalidate();
        }
        return true;
    }

    public void draw(Canvas canvas) {
        int line = AndroidUtilities.dp(2);
        int thumb = AndroidUtilities.dp(pressed ? 8 : 6);
        float top = (height - line) / 2f;
        int a = (int) (255 * alpha);
        rect.set(thumb / 2f, top, width - thumb / 2f, top + line);
        paint.setColor(backgroundColor);
        paint.setAlpha(a * android.graphics.Color.alpha(backgroundColor) / 255);
        canvas.drawRoundRect(rect, line / 2f, line / 2f, paint);
        float span = width - thumb;
        if (bufferedProgress > 0) {
            paint.setColor(cacheColor);
            paint.setAlpha(a * android.graphics.Color.alpha(cacheColor) / 255);
            rect.right = thumb / 2f + span * bufferedProgress;
            canvas.drawRoundRect(rect, line / 2f, line / 2f, paint);
        }
        paint.setColor(pressed ? selectedColor : progressColor);
        paint.setAlpha(a * android.graphics.Color.alpha(pressed ? selectedColor : progressColor) / 255);
        rect.right = thumb / 2f + span * progress;
        canvas.drawRoundRect(rect, line / 2f, line / 2f, paint);
        paint.setColor(circleColor);
        paint.setAlpha(a * android.graphics.Color.alpha(circleColor) / 255);
        canvas.drawCircle(thumb / 2f + span * progress, height / 2f, thumb / 2f, paint);
    }
}
