package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;

/**
 * One line of text drawn straight onto a canvas (no view): measured once, cut with an ellipsis to
 * a width when asked, and drawn centred on a given line.
 */
public class Text {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final CharSequence text;
    private StaticLayout layout;
    private float width;

    public Text(CharSequence text, float textSizeDp) {
        this(text, textSizeDp, null);
    }

    public Text(CharSequence text, float textSizeDp, Typeface typeface) {
        this.text = text == null ? "" : text;
        paint.setTextSize(AndroidUtilities.dp(textSizeDp));
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        ellipsize(-1);
    }

    /** Cuts the text with an ellipsis to at most maxWidth px; a negative width shows it whole. */
    public Text ellipsize(float maxWidth) {
        CharSequence shown = maxWidth < 0 ? text : TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
        int w = (int) Math.ceil(paint.measureText(shown, 0, shown.length()));
        layout = StaticLayout.Builder.obtain(shown, 0, shown.length(), paint, Math.max(1, w))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setMaxLines(1).setIncludePad(false).build();
        width = layout.getLineCount() > 0 ? layout.getLineWidth(0) : 0;
        return this;
    }

    public float getWidth() {
        return width;
    }

    /** Draws at x with the line's middle at cy. */
    public void draw(Canvas canvas, float x, float cy, int color, float alpha) {
        paint.setColor(color);
        paint.setAlpha((int) (paint.getAlpha() * alpha));
        canvas.save();
        canvas.translate(x, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
