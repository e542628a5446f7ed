/*
 * A linear layout that stores a pixel top margin for VideoPlayerTipsView to read through
 * TopMarginHolder, and lays itself out again whenever that value changes.
 */
package com.lanmerex.video;

import android.content.Context;

import androidx.annotation.Keep;

import skin.widget.BaseLinearLayout;

public class MarginCompatLinearLayout extends BaseLinearLayout implements VideoPlayerTipsView.TopMarginHolder {

    public int realMargin;

    public MarginCompatLinearLayout(Context context) {
        super(context);
    }

    @Override
    public int getTopMargin() {
        return realMargin;
    }

    public final int getRealMargin() {
        return realMargin;
    }

    public final void setRealMargin(int px) {
        if (realMargin != px) {
            realMargin = px;
            requestLayout();
        }
    }

    @Keep
    public final void setRealMarginForAnim(int px) {
        setRealMargin(px);
    }
}
