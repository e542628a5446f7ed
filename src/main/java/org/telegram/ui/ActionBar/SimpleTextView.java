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
}
