/*
 * A one-line text view that animates text changes: the old text slides out upwards and fades
 * while the new one slides in from below (by moveAmplitude of the text height). Text wider than
 * the view is cut off, faded out at the end when ellipsizeByGradient is on.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;

public class AnimatedTextView extends View {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "", oldText;
    private float progress = 1f;
    private ValueAnimator animator;
    private int gravity = Gravity.LEFT | Gravity.TOP;
    private boolean ellipsizeByGradient;
    private float moveAmplitude = .3f;
    private long startDelay = 0, duration = 320;
    private TimeInterpolator interpolator = CubicBezierInterpolator.EASE_OUT_QUINT;
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient fadeGradient;
    private final Matrix fadeMatrix = new Matrix();

    /** The flags (split by words, keep common parts, animate from the end) only change how a change looks; the whole text is swapped. */
    public AnimatedTextView(Context context, boolean splitByWords, boolean preserveIndex, boolean startFromEnd) {
        super(context);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setEllipsizeByGradient(boolean ellipsizeByGradient) {
        this.ellipsizeByGradient = ellipsizeByGradient;
        invalidate();
    }

    /** How far (in text heights) the texts move, and when and how fast a change runs. */
    public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, TimeInterpolator interpolator) {
        this.moveAmplitude = moveAmplitude;
        this.startDelay = startDelay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        setText(text, true);
    }

    public void setText(CharSequence newText, boolean animated) {
        if (newText == null) newText = "";
        if (TextUtils.equals(text, newText)) return;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            text = newText;
            oldText = null;
            progress = 1f;
            invalidate();
            return;
        }
        oldText = text;
        text = newText;
        progress = 0f;
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setStartDelay(startDelay);
        a.setDuration(duration);
        a.setInterpolator(interpolator);
        a.addUpdateListener(va -> {
            progress = (float) va.getAnimatedValue();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != animation) return;
                animator = null;
                oldText = null;
                progress = 1f;
                invalidate();
            }
        });
        animator = a;
        a.start();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
            ? (int) Math.ceil(paint.measureText(text, 0, text.length())) + getPaddingLeft() + getPaddingRight()
            : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
            ? MeasureSpec.getSize(heightMeasureSpec)
            : Math.min(textHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE);
        setMeasuredDimension(w, h);
    }

    private void drawText(Canvas canvas, CharSequence text, float dy, float alpha) {
        if (TextUtils.isEmpty(text) || alpha <= 0) return;
        final float available = getWidth() - getPaddingLeft() - getPaddingRight();
        final float width = paint.measureText(text, 0, text.length());
        float x;
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (width >= available || h == Gravity.LEFT) x = getPaddingLeft();
        else if (h == Gravity.RIGHT) x = getWidth() - getPaddingRight() - width;
        else x = getPaddingLeft() + (available - width) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (v == Gravity.TOP) y = getPaddingTop() - fm.ascent;
        else if (v == Gravity.BOTTOM) y = getHeight() - getPaddingBottom() - fm.descent;
        else y = (getHeight() - fm.descent - fm.ascent) / 2f;
        int oldAlpha = paint.getAlpha();
        paint.setAlpha((int) (oldAlpha * alpha));
        canvas.drawText(text, 0, text.length(), x, y + dy, paint);
        paint.setAlpha(oldAlpha);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        final float available = getWidth() - getPaddingLeft() - getPaddingRight();
        final boolean fade = ellipsizeByGradient && (paint.measureText(text, 0, text.length()) > available
            || oldText != null && paint.measureText(oldText, 0, oldText.length()) > available);
        int save = fade ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null) : canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), getHeight());
        Paint.FontMetrics fm = paint.getFontMetrics();
        final float move = (fm.descent - fm.ascent) * moveAmplitude;
        if (oldText != null && progress < 1f) {
            drawText(canvas, oldText, -move * progress, 1f - progress);
            drawText(canvas, text, move * (1f - progress), progress);
        } else {
            drawText(canvas, text, 0, 1f);
        }
        if (fade) {
            // the last 16dp fade to transparent instead of an ellipsis
            final float fadeWidth = AndroidUtilities.dp(16);
            if (fadeGradient == null) {
                fadeGradient = new LinearGradient(0, 0, 1, 0, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP);
                fadePaint.setShader(fadeGradient);
            }
            final float right = getWidth() - getPaddingRight();
            fadeMatrix.reset();
            fadeMatrix.postScale(fadeWidth, 1);
            fadeMatrix.postTranslate(right - fadeWidth, 0);
            fadeGradient.setLocalMatrix(fadeMatrix);
            canvas.drawRect(right - fadeWidth, 0, right, getHeight(), fadePaint);
        }
        canvas.restoreToCount(save);
    }

    /** Like setText(newText, animated), with the new text moving in downwards (moveDown) or upwards. */
    public void setText(CharSequence newText, boolean animated, boolean moveDown) {
        moveAmplitude = moveDown ? Math.abs(moveAmplitude) : -Math.abs(moveAmplitude);
        setText(newText, animated);
    }
}
