/*
 * Abstract icon-view base that holds a pixel top margin exposed through TopMarginHolder;
 * setRealMargin requests a layout only when the value really changes.
 */
package com.lanmerex.video;

import android.content.Context;

import skin.widget.IconView;

public abstract class BaseMarginLayout extends IconView implements VideoPlayerTipsView.TopMarginHolder {

    public int realMargin;

    public BaseMarginLayout(Context context) {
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
}
