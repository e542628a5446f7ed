package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;

/**
 * Text drawn straight onto a canvas (no view): measured once, cut with an ellipsis to a width
 * when asked, and drawn centred on a given line. A multiline text wraps at its max width and is
 * drawn from its top instead.
 */
public class Text {

    public final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text;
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
        ellipsizeWidth = maxWidth;
        if (maxLines > 1) {
            return wrap();
        }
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
        canvas.translate(x, maxLines > 1 ? cy : cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private int maxLines = 1;
    private float ellipsizeWidth = -1;
    private int maxWidth = -1;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    /** Wraps the text onto up to maxLines lines (drawn from the given y as the top). */
    public Text multiline(int maxLines) {
        this.maxLines = maxLines;
        return ellipsize(ellipsizeWidth);
    }

    public Text align(Layout.Alignment alignment) {
        this.alignment = alignment;
        return ellipsize(ellipsizeWidth);
    }

    /** The width a multiline text wraps at, in px. */
    public Text setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return ellipsize(ellipsizeWidth);
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        ellipsize(ellipsizeWidth);
    }

    public float getHeight() {
        return layout.getHeight();
    }

    public Layout getLayout() {
        return layout;
    }

    private Text wrap() {
        int full = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        int limit = maxWidth > 0 ? maxWidth : ellipsizeWidth > 0 ? (int) ellipsizeWidth : full;
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, Math.min(full, limit)))
                .setAlignment(alignment).setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END).setIncludePad(false).build();
        width = layout.getWidth();
        return this;
    }
}
