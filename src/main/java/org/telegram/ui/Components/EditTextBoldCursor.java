package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;

/**
 * A text field whose cursor has its own colour, width (in dp) and height (in px, 0 = line height),
 * and whose selection handles can be tinted.
 */
public class EditTextBoldCursor extends EditText {

    private int cursorColor = 0xff000000;
    private float cursorWidth = 2f;
    private int cursorSize;

    public EditTextBoldCursor(Context context) {
        super(context);
        updateCursorDrawable();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        updateCursorDrawable();
    }

    public void setCursorWidth(float width) {
        cursorWidth = width;
        updateCursorDrawable();
    }

    public void setCursorSize(int size) {
        cursorSize = size;
        updateCursorDrawable();
    }

    public void setHandlesColor(int color) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        tint(getTextSelectHandleLeft(), color);
        tint(getTextSelectHandleRight(), color);
        tint(getTextSelectHandle(), color);
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setTint(color);
        }
    }

    private void updateCursorDrawable() {
        if (Build.VERSION.SDK_INT < 29 || allowDrawCursor) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(cursorColor);
        drawable.setSize(Math.max(1, AndroidUtilities.dp(cursorWidth)), cursorSize > 0 ? cursorSize : -1);
        setTextCursorDrawable(drawable);
    }

    /** Inflated from a layout (dialog_alertl's name field). */
    public EditTextBoldCursor(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        updateCursorDrawable();
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    public void setHintText(CharSequence text) {
        setHint(text);
    }

    private boolean allowDrawCursor;
    private boolean clipToPadding;
    private int lineColor, activeLineColor, errorLineColor;
    private final GradientDrawable ownCursor = new GradientDrawable();
    private final android.graphics.Paint linePaint = new android.graphics.Paint();

    /** Draws the cursor itself (through drawCursor, blinking) instead of leaving it to the platform. */
    public void setAllowDrawCursor(boolean allow) {
        allowDrawCursor = allow;
        if (allow && Build.VERSION.SDK_INT >= 29) {
            setTextCursorDrawable(null);
        } else {
            updateCursorDrawable();
        }
        invalidate();
    }

    /** Whether the text is cut at the padding. */
    public void setClipToPadding(boolean clip) {
        clipToPadding = clip;
        invalidate();
    }

    /** An underline in lineColor, activeLineColor while focused and errorLineColor while an error is set; 0 draws none. */
    public void setLineColors(int lineColor, int activeLineColor, int errorLineColor) {
        this.lineColor = lineColor;
        this.activeLineColor = activeLineColor;
        this.errorLineColor = errorLineColor;
        invalidate();
    }

    /** Draws the own cursor in its bounds (set to the caret's place); subclasses may move or reshape it. */
    public void drawCursor(android.graphics.Canvas canvas, GradientDrawable cursorDrawable) {
        cursorDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        int save = canvas.save();
        if (clipToPadding) {
            canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(), getScrollX() + getWidth() - getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (allowDrawCursor && isFocused() && getLayout() != null && getSelectionStart() >= 0 && getSelectionStart() == getSelectionEnd()) {
            if (android.os.SystemClock.uptimeMillis() / 500 % 2 == 0) {
                android.text.Layout layout = getLayout();
                int line = layout.getLineForOffset(getSelectionStart());
                int x = getCompoundPaddingLeft() + (int) layout.getPrimaryHorizontal(getSelectionStart());
                int top = getExtendedPaddingTop() + layout.getLineTop(line), bottom = getExtendedPaddingTop() + layout.getLineBottom(line);
                if (cursorSize > 0) {
                    int baseline = getExtendedPaddingTop() + layout.getLineBaseline(line);
                    top = baseline - cursorSize * 3 / 4;
                    bottom = top + cursorSize;
                }
                ownCursor.setColor(cursorColor);
                ownCursor.setBounds(x, top, x + Math.max(1, AndroidUtilities.dp(cursorWidth)), bottom);
                drawCursor(canvas, ownCursor);
            }
            postInvalidateDelayed(500);
        }
        int color = getError() != null && errorLineColor != 0 ? errorLineColor : isFocused() && activeLineColor != 0 ? activeLineColor : lineColor;
        if (color != 0) {
            linePaint.setColor(color);
            float h = isFocused() ? AndroidUtilities.dp(2) : Math.max(1, AndroidUtilities.dp(1));
            canvas.drawRect(getScrollX(), getScrollY() + getHeight() - h, getScrollX() + getWidth(), getScrollY() + getHeight(), linePaint);
        }
    }
}
