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

    /** For layouts: the id and layout attributes come from attrs, the rest as in code. */
    public SimpleTextView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private boolean widthWrapContent;
    private int ellipsizeGradientWidth;
    private boolean rightDrawableOutside;
    private boolean maybeClick;
    private OnClickListener rightDrawableOnClickListener;

    public void setFakeBold(boolean fakeBold) {
        getPaint().setFakeBoldText(fakeBold);
        invalidate();
    }

    /** Whether the view is only as wide as its text (and drawables) even when given more room. */
    public void setWidthWrapContent(boolean value) {
        widthWrapContent = value;
        requestLayout();
    }

    /** A long text fades out over the last px instead of ending in dots; 0 keeps the dots. */
    public void setEllipsizeByGradient(int px) {
        ellipsizeGradientWidth = px;
        setEllipsize(px > 0 ? null : TextUtils.TruncateAt.END);
        setHorizontalFadingEdgeEnabled(px > 0);
        setFadingEdgeLength(px);
    }

    /** Whether the right drawable may be drawn past the end of a cut text (it follows the text). */
    public void setRightDrawableOutside(boolean outside) {
        rightDrawableOutside = outside;
        requestLayout();
    }

    public android.graphics.drawable.Drawable getRightDrawable() {
        return getCompoundDrawables()[2];
    }

    /** The x of the right drawable's left edge within this view. */
    public int getRightDrawableX() {
        android.graphics.drawable.Drawable right = getRightDrawable();
        int width = right == null ? 0 : right.getBounds().width();
        return getWidth() - getPaddingRight() - width;
    }

    /** Runs listener when the right drawable (not the text) is tapped. */
    public void setRightDrawableOnClick(OnClickListener listener) {
        rightDrawableOnClickListener = listener;
    }

    /** Whether the touch in progress (or the last one) began on the right drawable. */
    public boolean isMaybeClick() {
        return maybeClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthWrapContent && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        android.graphics.drawable.Drawable right = getRightDrawable();
        if (rightDrawableOnClickListener != null && right != null) {
            int left = getRightDrawableX() - getCompoundDrawablePadding();
            boolean inside = event.getX() >= left;
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                maybeClick = inside;
            } else if (event.getAction() == android.view.MotionEvent.ACTION_UP && maybeClick && inside) {
                rightDrawableOnClickListener.onClick(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /** True: text wider than the view scrolls (marquee) instead of being cut with an ellipsis. */
    public void setScrollNonFitText(boolean value) {
        setEllipsize(value ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setMarqueeRepeatLimit(value ? -1 : 0);
        setSelected(value);
    }
}
