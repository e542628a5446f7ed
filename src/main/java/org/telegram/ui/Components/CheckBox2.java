package org.telegram.ui.Components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A round check box: an empty ring when unchecked, a filled circle with a check mark when checked,
 * with the change animated on request. Its colors are theme keys (ring/fill, ring while
 * unchecked, check mark). With setDrawBackgroundAsArc the unchecked ring is drawn as a thin arc.
 */
public class CheckBox2 extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private final RectF rect = new RectF();
    private int size;
    private int backgroundKey = Theme.key_windowBackgroundWhiteBlueHeader;
    private int backgroundBorderKey = Theme.key_windowBackgroundWhiteBlueHeader;
    private int checkKey = Theme.key_windowBackgroundWhite;
    private int arcStrokeDp;
    private boolean checked;
    private float progress;
    private ObjectAnimator animator;

    public CheckBox2(Context context, int sz) {
        this(context, null, sz);
    }

    /** For a layout file (its id and size come from there); the mark is at most 21dp. */
    public CheckBox2(Context context, AttributeSet attrs) {
        this(context, attrs, 21);
    }

    private CheckBox2(Context context, AttributeSet attrs, int sz) {
        super(context, attrs);
        size = sz;
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The unchecked ring is drawn as an arc of this stroke (in dp) instead of a filled ring. */
    public void setDrawBackgroundAsArc(int type) {
        arcStrokeDp = type > 0 ? Math.max(1, type / 7) : 0;
        invalidate();
    }

    /** Theme keys: the fill of the checked box, its ring while unchecked, and the check mark. */
    public void setColor(int background, int background2, int check) {
        backgroundKey = background;
        backgroundBorderKey = background2;
        checkKey = check;
        invalidate();
    }

    public void setChecked(boolean value, boolean animated) {
        if (checked == value) {
            return;
        }
        checked = value;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = value ? 1f : 0f;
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
        if (!drawUnchecked && progress <= 0f) {
            return;
        }
        float diameter = Math.min(AndroidUtilities.dp(size), Math.min(getMeasuredWidth(), getMeasuredHeight()));
        float cx = getMeasuredWidth() / 2f;
        float cy = getMeasuredHeight() / 2f;
        float stroke = AndroidUtilities.dp(Math.max(arcStrokeDp, 1) + 0.5f);
        float radius = diameter / 2f - stroke / 2f;
        int ring = ColorUtils.blendARGB(Theme.getColor(backgroundBorderKey), Theme.getColor(backgroundKey), progress);
        paint.setColor(ring);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rect, 0, 360, false, paint);
        if (progress <= 0f) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.getColor(backgroundKey));
        canvas.drawCircle(cx, cy, radius * progress + stroke / 2f * progress, paint);
        checkPaint.setColor(Theme.getColor(checkKey));
        checkPaint.setStrokeWidth(diameter / 10f);
        checkPath.reset();
        float s = radius * 0.5f;
        checkPath.moveTo(cx - s, cy);
        checkPath.lineTo(cx - s * 0.25f, cy + s * 0.7f);
        checkPath.lineTo(cx + s, cy - s * 0.6f);
        checkPaint.setAlpha((int) (255 * progress));
        canvas.drawPath(checkPath, checkPaint);
    }

    private boolean drawUnchecked = true;

    /** False: nothing is drawn while the box is unchecked (no empty ring). */
    public void setDrawUnchecked(boolean value) {
        drawUnchecked = value;
        invalidate();
    }
}
