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
        if (Build.VERSION.SDK_INT < 29) {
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
}
