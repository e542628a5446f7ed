package org.telegram.ui.Components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;

/**
 * A round radio mark: a ring in the unchecked color, which turns into the checked color with a
 * filled dot in its middle when checked. The change can be animated (the ring's color and the
 * dot's size follow one progress value from 0, unchecked, to 1, checked).
 */
public class RadioButton extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = AndroidUtilities.dp(16);
    private int color;
    private int checkedColor;
    private boolean checked;
    private float progress;
    private ObjectAnimator animator;

    public RadioButton(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    /** The diameter of the mark in pixels. */
    public void setSize(int size) {
        if (this.size == size) {
            return;
        }
        this.size = size;
        invalidate();
    }

    public void setColor(int color, int checkedColor) {
        this.color = color;
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (animated && isAttachedToWindow()) {
            animator = ObjectAnimator.ofFloat(this, "progress", target);
            animator.setDuration(200);
            animator.start();
        } else {
            setProgress(target);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /** Animation step between unchecked (0) and checked (1); set through the animator. */
    public void setProgress(float value) {
        if (progress == value) {
            return;
        }
        progress = value;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getMeasuredWidth() / 2f;
        float cy = getMeasuredHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        float radius = size / 2f - stroke / 2f;
        int ringColor = ColorUtils.blendARGB(color, checkedColor, progress);
        ringPaint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (progress > 0f) {
            dotPaint.setColor(checkedColor);
            canvas.drawCircle(cx, cy, (radius - stroke) * progress, dotPaint);
        }
    }

    /** For layouts: the same button, built from XML attributes. */
    public RadioButton(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
    }
}
