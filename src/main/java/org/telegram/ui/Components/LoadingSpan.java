/*
 * A placeholder inside text that is still loading (a balance, a fee): a rounded shimmer of a fixed
 * width in place of the spanned characters, redrawn through its view while it shows.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class LoadingSpan extends ReplacementSpan {

    private final View view;
    private final int size;
    private final LoadingDrawable drawable = new LoadingDrawable();
    private final Path path = new Path();
    private final RectF rect = new RectF();

    /** view is redrawn while the shimmer moves; size is the placeholder's width in px. */
    public LoadingSpan(View view, int size) {
        this.view = view;
        this.size = size;
        int color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText);
        setColors(Theme.multAlpha(color, 0.3f), Theme.multAlpha(color, 0.12f));
        drawable.setCallback(new android.graphics.drawable.Drawable.Callback() {
            @Override
            public void invalidateDrawable(android.graphics.drawable.Drawable who) {
                if (LoadingSpan.this.view != null) LoadingSpan.this.view.invalidate();
            }

            @Override
            public void scheduleDrawable(android.graphics.drawable.Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(android.graphics.drawable.Drawable who, Runnable what) {
            }
        });
    }

    /** The shimmer's two colours (it sweeps from the first to the second and back). */
    public void setColors(int color1, int color2) {
        drawable.setColors(color1, color2, 0, 0);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) paint.getFontMetricsInt(fm);
        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float h = Math.min(bottom - top, metrics.descent - metrics.ascent);
        float cy = y + (metrics.ascent + metrics.descent) / 2f;
        rect.set(x, cy - h / 2f, x + size, cy + h / 2f);
        path.rewind();
        float r = Math.min(h / 2f, AndroidUtilities.dp(4));
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        drawable.usePath(path);
        drawable.setAlpha(paint.getAlpha());
        drawable.draw(canvas);
    }
}
