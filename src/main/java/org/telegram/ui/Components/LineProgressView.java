package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal progress bar: a faint track and a filled part for the progress (0..1) in the
 * progress color. setProgress with animated moves the filled part to the new value over 200 ms.
 */
public class LineProgressView extends View {

    private static final long ANIMATION_MS = 200;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float startProgress;
    private float targetProgress;
    private float shownProgress;
    private long animationStart;

    public LineProgressView(Context context) {
        this(context, null);
    }

    public LineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressColor(0xff3a8bdb);
    }

    /** Colors the filled part; the track is the same color at a fifth of its alpha. */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        backPaint.setColor(color);
        backPaint.setAlpha(Math.round(android.graphics.Color.alpha(color) * 0.2f));
        invalidate();
    }

    /** Shows value (clamped to 0..1), at once or animated from what is shown now. */
    public void setProgress(float value, boolean animated) {
        value = Math.max(0f, Math.min(1f, value));
        if (animated) {
            startProgress = shownProgress;
            animationStart = SystemClock.elapsedRealtime();
        } else {
            startProgress = value;
            shownProgress = value;
            animationStart = 0;
        }
        targetProgress = value;
        invalidate();
    }

    public float getProgress() {
        return targetProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animationStart != 0) {
            float t = (SystemClock.elapsedRealtime() - animationStart) / (float) ANIMATION_MS;
            if (t >= 1f) {
                t = 1f;
                animationStart = 0;
            } else {
                invalidate();
            }
            shownProgress = startProgress + (targetProgress - startProgress) * t;
        } else {
            shownProgress = targetProgress;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, backPaint);
        canvas.drawRect(0, 0, w * shownProgress, h, progressPaint);
    }
}
