package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * An on/off switch: a rounded track with a round thumb at its left (off) or right (on), in the
 * checked colors when on. A tap flips it while it is enabled; setChecked sets it from code, sliding
 * the thumb when animated.
 */
public class Switch extends View {

    private boolean checked;
    private float progress;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (isEnabled()) {
                setChecked(!checked, true);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animated) {
        checked = value;
        if (animator != null) {
            animator.cancel();
        }
        float target = value ? 1f : 0f;
        if (animated && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(180);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(AndroidUtilities.dp(37), widthMeasureSpec), resolveSize(AndroidUtilities.dp(40), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float trackHeight = AndroidUtilities.dp(14);
        float cy = getHeight() / 2f;
        int off = Theme.getColor(Theme.key_switchTrack);
        int on = Theme.getColor(Theme.key_switchTrackChecked);
        paint.setColor(androidx.core.graphics.ColorUtils.blendARGB(off, on, progress));
        rect.set(AndroidUtilities.dp(3), cy - trackHeight / 2, getWidth() - AndroidUtilities.dp(3), cy + trackHeight / 2);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        float radius = AndroidUtilities.dp(10);
        float cx = radius + (getWidth() - 2 * radius) * progress;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(androidx.core.graphics.ColorUtils.blendARGB(off, on, progress));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(1));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
