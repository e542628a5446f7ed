/*
 * Abstract text-view base with white, centered text and a top margin, 16dp by default, that
 * VideoPlayerTipsView reads through TopMarginHolder.
 */
package com.lanmerex.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import com.lanmerex.common.AutoSizeEtx;

import skin.widget.OptionTextView;

public abstract class BaseTopMarginTextView extends OptionTextView implements VideoPlayerTipsView.TopMarginHolder {

    public int topMargin = AutoSizeEtx.dp(16f);

    public BaseTopMarginTextView(Context context) {
        super(context);

        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,AutoSizeEtx.dpf2(13.f));
        setGravity(Gravity.CENTER);
    }

    @Override
    public int getTopMargin() {
        return topMargin;
    }

    public final int getRealTopMargin() {
        return topMargin;
    }

    /**
     * This setter neither compares nor requests layout, unlike the margin layouts, so a new value
     * shows only at the next layout pass something else triggers.
     */
    public final void setRealTopMargin(int px) {
        topMargin = px;
    }
}
