package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * A video progress bar that is not a view of its own: the host view gives it a size, draws it in
 * its onDraw and passes it touches. It paints a track, the buffered part, the played part and a
 * thumb. A press inside the bar starts a drag that moves the progress with the finger; the delegate
 * hears the start, every move (continuous drag), the final position on release, and the end.
 */
public class VideoPlayerSeekBar {

    public interface SeekBarDelegate {
        void onSeekBarDrag(float progress);

        default void onSeekBarContinuousDrag(float progress) {
        }

        default void onSeekBarDragStart() {
        }

        default void onSeekBarDragEnd() {
        }

        /** A drag was cancelled (the gesture was taken away) before the thumb was released. */
        default void onSeekBarEventCancel() {
        }
    }

    private final View parentView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarDelegate delegate;
    private int width;
    private int height;
    private float horizontalPadding;
    private float progress;
    private float bufferedProgress;
    private boolean pressed;

    private int backgroundColor;
    private int cacheColor;
    private int progressColor;
    private int circleColor;
    private int selectedColor;
    private int smallLineColor;

    public VideoPlayerSeekBar(View parent) {
        parentView = parent;
    }

    public void setDelegate(SeekBarDelegate seekBarDelegate) {
        delegate = seekBarDelegate;
    }

    public void setColors(int background, int cache, int progress, int circle, int selected, int smallLine) {
        backgroundColor = background;
        cacheColor = cache;
        progressColor = progress;
        circleColor = circle;
        selectedColor = selected;
        smallLineColor = smallLine;
    }

    public void setHorizontalPadding(float padding) {
        horizontalPadding = padding;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        progress = clamp(value);
    }

    public void setBufferedProgress(float value) {
        bufferedProgress = clamp(value);
    }

    public boolean isDragging() {
        return pressed;
    }

    /**
     * Returns whether the bar took the event. A down counts only inside the bar's box (y from 0 to
     * the height, both included); moves and the release are taken only while a drag runs. A
     * cancel ends the drag without reporting a final position.
     */
    public boolean onTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (width <= 0 || x < 0 || x > width || y < 0 || y > height) {
                return false;
            }
            pressed = true;
            if (dragNotificationsEnabled && parentView.getParent() != null) {
                parentView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (delegate != null) {
                delegate.onSeekBarDragStart();
            }
            moveTo(x);
            return true;
        }
        if (!pressed) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moveTo(x);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            if (delegate != null) {
                if (action == MotionEvent.ACTION_UP) {
                    delegate.onSeekBarDrag(progress);
                } else {
                    delegate.onSeekBarEventCancel();
                }
                delegate.onSeekBarDragEnd();
            }
            return true;
        }
        return false;
    }

    private void moveTo(float x) {
        float track = width - horizontalPadding * 2;
        progress = track <= 0 ? 0 : clamp((x - horizontalPadding) / track);
        if (delegate != null) {
            delegate.onSeekBarContinuousDrag(progress);
        }
    }

    public void draw(Canvas canvas, View view) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float lineHeight = AndroidUtilities.dp(pressed ? 4 : 2);
        float top = (height - lineHeight) / 2f;
        float start = horizontalPadding;
        float track = width - horizontalPadding * 2;
        float radius = lineHeight / 2f;

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(start, top, start + track, top + lineHeight, radius, radius, paint);
        paint.setColor(bufferedProgress > 0 ? cacheColor : smallLineColor);
        canvas.drawRoundRect(start, top, start + track * bufferedProgress, top + lineHeight, radius, radius, paint);
        paint.setColor(pressed ? selectedColor : progressColor);
        float thumbX = start + track * progress;
        canvas.drawRoundRect(start, top, thumbX, top + lineHeight, radius, radius, paint);
        paint.setColor(circleColor);
        canvas.drawCircle(thumbX, height / 2f, AndroidUtilities.dp(pressed ? 7 : 5), paint);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private boolean dragNotificationsEnabled;

    /**
     * With enabled true a drag that starts on the bar is announced to the views around it
     * (requestDisallowInterceptTouchEvent), so an enclosing pager or photo viewer leaves the
     * gesture to the bar until it ends.
     */
    public void setPhotoViewerDragNotificationsEnabled(boolean enabled) {
        dragNotificationsEnabled = enabled;
    }
}
