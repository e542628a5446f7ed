/*
 * Moves the left compound drawable up after every layout so that, on multi-line text, it sits
 * level with the first line.
 */
package com.lanmerex.TmExApp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class DrawableTopTextView extends TextView {

    public DrawableTopTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public final void centerTopDrawable() {
        Drawable topDrawable = getCompoundDrawables()[0];
        if (topDrawable == null) {
            return;
        }
        int maxLines = Math.min(getLineCount(), getMaxLines());
        // Content height times (1 − 1/lines), halved and negated: 90 px of content over 3 lines
        // gives −90 × 2/3 / 2 = −30, which lifts the drawable by one line, and a single line gives
        // 0.
        int topOffset = (int) (-1F * (getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop()) * (1F - 1F / maxLines) / 2F);
        topDrawable.setBounds(0, topOffset, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight() + topOffset);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerTopDrawable();
    }
}
