package org.telegram.ui.Cells;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The settings search's result cell. Callers here use only its span, VerticalImageSpan.
 */
public class SettingsSearchCell {

    /** An image span drawn centred on the text line's height instead of sitting on the baseline. */
    public static class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            android.graphics.Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int fontHeight = pfm.descent - pfm.ascent;
                int center = pfm.ascent + fontHeight / 2;
                // Grow the line to the image when the image is taller than the font.
                int half = Math.max(fontHeight, rect.height()) / 2;
                fm.ascent = center - half;
                fm.top = fm.ascent;
                fm.descent = center + half;
                fm.bottom = fm.descent;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - drawable.getBounds().height() / 2 - drawable.getBounds().top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
