/*
 * An icon inside text in place of the spanned characters, tinted with the text's colour (or a
 * set override colour) unless recolorDrawable is off.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import org.telegram.messenger.ApplicationLoader;

public class ColoredImageSpan extends ReplacementSpan {

    /** Tint the icon with the text (or override) colour; off keeps the drawable's own colours. */
    public boolean recolorDrawable = true;

    private final Drawable drawable;
    private final int verticalAlignment;
    private int size;
    private float translateX, translateY;
    private float alpha = 1f;
    private int overrideColor;
    private boolean hasOverrideColor;
    private int lastColor;

    public ColoredImageSpan(int drawableRes) {
        this(drawableRes, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    /** verticalAlignment is DynamicDrawableSpan.ALIGN_BOTTOM, ALIGN_BASELINE or ALIGN_CENTER. */
    public ColoredImageSpan(int drawableRes, int verticalAlignment) {
        Drawable d = ContextCompat.getDrawable(ApplicationLoader.applicationContext, drawableRes);
        drawable = d != null ? d.mutate() : null;
        this.verticalAlignment = verticalAlignment;
    }

    /** Draws the icon size x size px instead of at its own size. */
    public void setSize(int size) {
        this.size = size;
    }

    public ColoredImageSpan translate(float x, float y) {
        translateX = x;
        translateY = y;
        return this;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Tints with this colour instead of the text's. */
    public void setOverrideColor(int color) {
        overrideColor = color;
        hasOverrideColor = true;
    }

    private int width() {
        return drawable == null ? 0 : size > 0 ? size : drawable.getIntrinsicWidth();
    }

    private int height() {
        return drawable == null ? 0 : size > 0 ? size : drawable.getIntrinsicHeight();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) paint.getFontMetricsInt(fm);
        return width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (drawable == null) return;
        int w = width(), h = height();
        if (recolorDrawable) {
            int color = hasOverrideColor ? overrideColor : paint.getColor();
            if (color != lastColor || drawable.getColorFilter() == null) {
                lastColor = color;
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
        drawable.setAlpha((int) (paint.getAlpha() * Math.max(0f, Math.min(1f, alpha))));
        float drawTop;
        if (verticalAlignment == DynamicDrawableSpan.ALIGN_CENTER) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            drawTop = y + (metrics.ascent + metrics.descent) / 2f - h / 2f;
        } else if (verticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            drawTop = y - h;
        } else {
            drawTop = bottom - h;
        }
        canvas.save();
        canvas.translate(x + translateX, drawTop + translateY);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        canvas.restore();
    }
}
