package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line text view with the size given in dp, ellipsized at the end; used for action bar titles.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /** The text size in dp. */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /** Sets the text; returns whether it changed. */
    public boolean setText(CharSequence value, boolean force) {
        if (!force && TextUtils.equals(value, getText())) {
            return false;
        }
        setText(value);
        return true;
    }

    private int emojiColor;
    private int rightDrawableTopPadding;

    public android.text.TextPaint getTextPaint() {
        return getPaint();
    }

    /** The colour emoji that take the text colour are drawn in. */
    public void setEmojiColor(int color) {
        emojiColor = color;
        invalidate();
    }

    /** Space between the text and its side drawables. */
    public void setDrawablePadding(int padding) {
        setCompoundDrawablePadding(padding);
    }

    /** Moves the right drawable down by px (up when negative). */
    public void setRightDrawableTopPadding(int px) {
        rightDrawableTopPadding = px;
        android.graphics.drawable.Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            right.setBounds(0, px, right.getIntrinsicWidth(), right.getIntrinsicHeight() + px);
        }
        invalidate();
    }

    /** The height of the laid-out text (one line before layout). */
    public int getTextHeight() {
        if (getLayout() != null) {
            return getLayout().getHeight();
        }
        android.graphics.Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    /** Shows drawable after the text (null removes it), kept at the current top padding. */
    public void setRightDrawable(android.graphics.drawable.Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, rightDrawableTopPadding, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + rightDrawableTopPadding);
        }
        android.graphics.drawable.Drawable[] current = getCompoundDrawables();
        setCompoundDrawables(current[0], current[1], drawable, current[3]);
    }
}
