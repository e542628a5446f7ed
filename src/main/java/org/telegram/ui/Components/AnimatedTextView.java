/*
 * A one-line text view that animates text changes: the old text slides out upwards and fades
 * while the new one slides in from below (by moveAmplitude of the text height). Text wider than
 * the view is cut off, faded out at the end when ellipsizeByGradient is on. The text and its
 * animation live in an AnimatedTextDrawable, which views may also draw on their own.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;

public class AnimatedTextView extends View {

    private final AnimatedTextDrawable drawable;
    private Drawable sizeableBackground;

    /** The flags (split by words, keep common parts, animate from the end) only change how a change looks; the whole text is swapped. */
    public AnimatedTextView(Context context, boolean splitByWords, boolean preserveIndex, boolean startFromEnd) {
        super(context);
        drawable = new AnimatedTextDrawable(splitByWords, preserveIndex, startFromEnd);
        drawable.setCallback(this);
        drawable.setOnWidthUpdatedListener(this::requestLayout);
    }

    /** As above; the last two flags (a blurred and a scaled change) are also only looks. */
    public AnimatedTextView(Context context, boolean splitByWords, boolean preserveIndex, boolean startFromEnd, boolean blur, boolean scale) {
        this(context, splitByWords, preserveIndex, startFromEnd);
    }

    public AnimatedTextDrawable getDrawable() {
        return drawable;
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        drawable.setTextSize(px);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        drawable.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        drawable.setTextColor(color);
    }

    public void setTextColor(int color, boolean animated) {
        drawable.setTextColor(color, animated);
    }

    public void setGravity(int gravity) {
        drawable.setGravity(gravity);
    }

    public void setEllipsizeByGradient(boolean ellipsizeByGradient) {
        drawable.setEllipsizeByGradient(ellipsizeByGradient);
    }

    /** How far (in text heights) the texts move, and when and how fast a change runs. */
    public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, TimeInterpolator interpolator) {
        drawable.setAnimationProperties(moveAmplitude, startDelay, duration, interpolator);
    }

    public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, float widthSpeed, TimeInterpolator interpolator) {
        drawable.setAnimationProperties(moveAmplitude, startDelay, duration, widthSpeed, interpolator);
    }

    public void setScaleProperty(float scale) {
        drawable.setScaleProperty(scale);
    }

    public void setAllowCancel(boolean allowCancel) {
        drawable.setAllowCancel(allowCancel);
    }

    /** A background drawn behind the text at the text's (animated) width. */
    public void setSizeableBackground(Drawable background) {
        sizeableBackground = background;
        invalidate();
    }

    public CharSequence getText() {
        return drawable.getText();
    }

    public void setText(CharSequence text) {
        setText(text, true);
    }

    public void setText(CharSequence newText, boolean animated) {
        drawable.setText(newText, animated);
    }

    /** Like setText(newText, animated), with the new text moving in downwards (moveDown) or upwards. */
    public void setText(CharSequence newText, boolean animated, boolean moveDown) {
        drawable.moveAmplitude = moveDown ? -Math.abs(drawable.moveAmplitude) : Math.abs(drawable.moveAmplitude);
        setText(newText, animated);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) Math.ceil(drawable.getHeight());
        int w = resolveSize((int) Math.ceil(drawable.getCurrentWidth()) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
            ? MeasureSpec.getSize(heightMeasureSpec)
            : Math.min(textHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (sizeableBackground != null) {
            float width = Math.min(drawable.getCurrentWidth(), getWidth() - getPaddingLeft() - getPaddingRight());
            int h = Gravity.getAbsoluteGravity(drawable.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float left = h == Gravity.RIGHT ? getWidth() - getPaddingRight() - width : h == Gravity.CENTER_HORIZONTAL ? (getWidth() - width) / 2f : getPaddingLeft();
            sizeableBackground.setBounds((int) left - getPaddingLeft(), 0, (int) (left + width) + getPaddingRight(), getHeight());
            sizeableBackground.draw(canvas);
        }
        drawable.draw(canvas);
    }

    /** The animated text itself, drawn in its bounds. */
    public static class AnimatedTextDrawable extends Drawable {

        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private CharSequence text = "", oldText, pendingText;
        private float progress = 1f;
        private ValueAnimator animator, colorAnimator;
        private int gravity = Gravity.LEFT | Gravity.TOP;
        private boolean ellipsizeByGradient;
        private float moveAmplitude = .3f;
        private long startDelay = 0, duration = 320;
        private float widthSpeed = 1f;
        private float scaleProperty;
        private boolean allowCancel = true;
        private boolean includeFontPadding;
        private Runnable onWidthUpdated;
        private TimeInterpolator interpolator = CubicBezierInterpolator.EASE_OUT_QUINT;
        private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private LinearGradient fadeGradient;
        private final Matrix fadeMatrix = new Matrix();
        private int alpha = 255;

        /** The flags (split by words, keep common parts, animate from the end) only change how a change looks. */
        public AnimatedTextDrawable(boolean splitByWords, boolean preserveIndex, boolean startFromEnd) {
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        public void setTextSize(float px) {
            paint.setTextSize(px);
            invalidateSelf();
        }

        public void setTypeface(Typeface typeface) {
            paint.setTypeface(typeface);
            invalidateSelf();
        }

        public TextPaint getPaint() {
            return paint;
        }

        public void setTextColor(int color) {
            setTextColor(color, false);
        }

        /** Animated: the colour blends from the current one over the change duration. */
        public void setTextColor(int color, boolean animated) {
            if (colorAnimator != null) {
                colorAnimator.cancel();
                colorAnimator = null;
            }
            if (!animated || paint.getColor() == color) {
                paint.setColor(color);
                invalidateSelf();
                return;
            }
            final int from = paint.getColor();
            colorAnimator = ValueAnimator.ofFloat(0f, 1f);
            colorAnimator.setDuration(duration);
            colorAnimator.addUpdateListener(va -> {
                paint.setColor(ColorUtils.blendARGB(from, color, (float) va.getAnimatedValue()));
                invalidateSelf();
            });
            colorAnimator.start();
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
            invalidateSelf();
        }

        public void setEllipsizeByGradient(boolean ellipsizeByGradient) {
            this.ellipsizeByGradient = ellipsizeByGradient;
            invalidateSelf();
        }

        public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, TimeInterpolator interpolator) {
            setAnimationProperties(moveAmplitude, startDelay, duration, 1f, interpolator);
        }

        /** widthSpeed: how many times faster than the text swap the width reaches the new text's width. */
        public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, float widthSpeed, TimeInterpolator interpolator) {
            this.moveAmplitude = moveAmplitude;
            this.startDelay = startDelay;
            this.duration = duration;
            this.widthSpeed = Math.max(1f, widthSpeed);
            this.interpolator = interpolator;
        }

        /** How much the leaving text shrinks and the coming one grows from (0: no scaling). */
        public void setScaleProperty(float scale) {
            scaleProperty = scale;
        }

        /** Off: a text set during a change waits for it to end instead of cutting it short. */
        public void setAllowCancel(boolean allowCancel) {
            this.allowCancel = allowCancel;
        }

        /** With font padding the height is the font's full top to bottom, else ascent to descent. */
        public void setIncludeFontPadding(boolean includeFontPadding) {
            this.includeFontPadding = includeFontPadding;
            invalidateSelf();
        }

        /** Runs on every frame the current width changes. */
        public void setOnWidthUpdatedListener(Runnable listener) {
            onWidthUpdated = listener;
        }

        public CharSequence getText() {
            return text;
        }

        public float getHeight() {
            Paint.FontMetrics fm = paint.getFontMetrics();
            return includeFontPadding ? fm.bottom - fm.top : fm.descent - fm.ascent;
        }

        /** The width between the old and the new text's, as far as the change has run. */
        public float getCurrentWidth() {
            float width = paint.measureText(text, 0, text.length());
            if (oldText == null || progress >= 1f) return width;
            float oldWidth = paint.measureText(oldText, 0, oldText.length());
            return AndroidUtilities.lerp(oldWidth, width, Math.min(1f, progress * widthSpeed));
        }

        public void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
            }
        }

        public boolean isAnimating() {
            return animator != null;
        }

        public void setText(CharSequence newText, boolean animated) {
            if (newText == null) newText = "";
            if (!allowCancel && animator != null && animated) {
                pendingText = newText;
                return;
            }
            pendingText = null;
            if (TextUtils.equals(text, newText)) return;
            if (animator != null) {
                ValueAnimator a = animator;
                animator = null;
                a.cancel();
            }
            if (!animated) {
                text = newText;
                oldText = null;
                progress = 1f;
                widthUpdated();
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
                widthUpdated();
            });
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animator != animation) return;
                    animator = null;
                    oldText = null;
                    progress = 1f;
                    widthUpdated();
                    if (pendingText != null) {
                        setText(pendingText, true);
                    }
                }
            });
            animator = a;
            a.start();
            widthUpdated();
        }

        private void widthUpdated() {
            if (onWidthUpdated != null) onWidthUpdated.run();
            invalidateSelf();
        }

        private void drawText(Canvas canvas, CharSequence text, float dy, float alpha, float scale) {
            if (TextUtils.isEmpty(text) || alpha <= 0) return;
            final Rect b = getBounds();
            final float available = b.width();
            final float width = paint.measureText(text, 0, text.length());
            float x;
            int h = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (width >= available || h == Gravity.LEFT) x = b.left;
            else if (h == Gravity.RIGHT) x = b.right - width;
            else x = b.left + (available - width) / 2f;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float y;
            int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (v == Gravity.TOP) y = b.top - (includeFontPadding ? fm.top : fm.ascent);
            else if (v == Gravity.BOTTOM) y = b.bottom - (includeFontPadding ? fm.bottom : fm.descent);
            else y = b.top + (b.height() - fm.descent - fm.ascent) / 2f;
            int oldAlpha = paint.getAlpha();
            paint.setAlpha((int) (oldAlpha * alpha * this.alpha / 255f));
            canvas.save();
            if (scale != 1f) canvas.scale(scale, scale, x + width / 2f, y + dy);
            canvas.drawText(text, 0, text.length(), x, y + dy, paint);
            canvas.restore();
            paint.setAlpha(oldAlpha);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            final Rect b = getBounds();
            final float available = b.width();
            final boolean fade = ellipsizeByGradient && (paint.measureText(text, 0, text.length()) > available
                || oldText != null && paint.measureText(oldText, 0, oldText.length()) > available);
            int save = fade ? canvas.saveLayer(b.left, b.top, b.right, b.bottom, null) : canvas.save();
            canvas.clipRect(b.left, b.top, b.right, b.bottom);
            Paint.FontMetrics fm = paint.getFontMetrics();
            final float move = (fm.descent - fm.ascent) * moveAmplitude;
            if (oldText != null && progress < 1f) {
                drawText(canvas, oldText, -move * progress, 1f - progress, 1f - scaleProperty * progress);
                drawText(canvas, text, move * (1f - progress), progress, 1f - scaleProperty * (1f - progress));
            } else {
                drawText(canvas, text, 0, 1f, 1f);
            }
            if (fade) {
                // the last 16dp fade to transparent instead of an ellipsis
                final float fadeWidth = AndroidUtilities.dp(16);
                if (fadeGradient == null) {
                    fadeGradient = new LinearGradient(0, 0, 1, 0, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP);
                    fadePaint.setShader(fadeGradient);
                }
                fadeMatrix.reset();
                fadeMatrix.postScale(fadeWidth, 1);
                fadeMatrix.postTranslate(b.right - fadeWidth, 0);
                fadeGradient.setLocalMatrix(fadeMatrix);
                canvas.drawRect(b.right - fadeWidth, b.top, b.right, b.bottom, fadePaint);
            }
            canvas.restoreToCount(save);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public TextPaint getPaint() {
        return drawable.getPaint();
    }
}
