/*
 * A one-line counter, e.g. the number of selected items in an action mode. setNumber shows the
 * number through the format string (when one is set, e.g. "%d selected") or bare; the default
 * string, when set, stands in for the number 0. A change can be animated: the characters that
 * differ roll up (number grew) or down (number shrank). Normally everything from the first changed
 * character on rolls, so text after the number moves with it; after setNotAnimeEnd only the
 * characters that really changed roll and the rest stays still. getText gives the shown text.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;

import java.util.Locale;

public class NumberTextView extends View {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String formatString;
    private String defaultString;
    private boolean notAnimeEnd;

    private int currentNumber = -1;
    private String text = "";
    private String oldText = "";
    private boolean rollingUp;
    private float progress = 1f;
    private ValueAnimator animator;

    public NumberTextView(Context context) {
        super(context);
        textPaint.setTextSize(AndroidUtilities.dp(18));
    }

    public void setTextSize(int sizeDp) {
        textPaint.setTextSize(AndroidUtilities.dp(sizeDp));
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** A format with one integer place (%d or %1$d) for the number. */
    public void setFormatString(String format) {
        formatString = format;
        refresh();
    }

    /** The text shown instead of the number 0. */
    public void setDefaultString(String string) {
        defaultString = string;
        refresh();
    }

    /** Only the changed characters roll; the text after them no longer moves with the number. */
    public void setNotAnimeEnd() {
        notAnimeEnd = true;
    }

    public int getNumber() {
        return currentNumber;
    }

    public CharSequence getText() {
        return text;
    }

    private String textFor(int number) {
        if (number == 0 && defaultString != null) {
            return defaultString;
        }
        if (formatString != null) {
            try {
                return String.format(Locale.US, formatString, number);
            } catch (Exception ignore) {
                // a format without a number place: show it followed by the number
                return formatString + " " + number;
            }
        }
        return String.format(Locale.US, "%d", number);
    }

    private void refresh() {
        if (currentNumber >= 0) {
            text = textFor(currentNumber);
            requestLayout();
            invalidate();
        }
    }

    public void setNumber(int number, boolean animated) {
        if (number == currentNumber && animated) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        String newText = textFor(number);
        oldText = text;
        rollingUp = number > currentNumber;
        currentNumber = number;
        text = newText;
        if (animated && !oldText.equals(newText)) {
            progress = 0f;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(180);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    if (animator == a) {
                        animator = null;
                        progress = 1f;
                        invalidate();
                    }
                }
            });
            animator.start();
        } else {
            progress = 1f;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(textPaint.measureText(text)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(textPaint.getFontMetrics(null)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Whether the character at index changes between old and new text and so rolls. */
    private boolean rolls(int index, int firstDiff) {
        if (index < firstDiff) {
            return false;
        }
        if (!notAnimeEnd) {
            return true;
        }
        char a = index < oldText.length() ? oldText.charAt(index) : 0;
        char b = index < text.length() ? text.charAt(index) : 0;
        return a != b;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        float x0 = getPaddingLeft();
        if (progress >= 1f) {
            canvas.drawText(text, x0, baseline, textPaint);
            return;
        }
        int firstDiff = 0;
        while (firstDiff < text.length() && firstDiff < oldText.length() && text.charAt(firstDiff) == oldText.charAt(firstDiff)) {
            firstDiff++;
        }
        float shift = getHeight() / 2f * (rollingUp ? -1 : 1);
        int alpha = textPaint.getAlpha();
        for (int i = 0; i < Math.max(text.length(), oldText.length()); i++) {
            boolean roll = rolls(i, firstDiff);
            if (i < text.length()) {
                float x = x0 + textPaint.measureText(text, 0, i);
                if (roll) {
                    textPaint.setAlpha((int) (alpha * progress));
                    canvas.drawText(text, i, i + 1, x, baseline - shift * (1f - progress), textPaint);
                    textPaint.setAlpha(alpha);
                } else {
                    canvas.drawText(text, i, i + 1, x, baseline, textPaint);
                }
            }
            if (roll && i < oldText.length()) {
                float x = x0 + textPaint.measureText(oldText, 0, i);
                textPaint.setAlpha((int) (alpha * (1f - progress)));
                canvas.drawText(oldText, i, i + 1, x, baseline + shift * progress, textPaint);
                textPaint.setAlpha(alpha);
            }
        }
    }

    /** The digits' typeface (Kotlin callers read and set it as `typeface`). */
    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }
}
