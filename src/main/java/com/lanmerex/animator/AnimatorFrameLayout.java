/*
 * A skin-aware FrameLayout exposing its layout-param height and width as int properties, with
 * @Keep on the setters so they survive code shrinking under their own names. Missing layout params
 * read as 0 and make the setters no-ops.
 */
package com.lanmerex.animator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import skin.support.widget.SkinCompatFrameLayout;

public class AnimatorFrameLayout extends SkinCompatFrameLayout {

    public AnimatorFrameLayout(final Context context) {
        super(context);
    }

    public AnimatorFrameLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the raw layout value, so it may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather
     * than a pixel size.
     */
    public int getAnimHeight() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        return layoutParams == null ? 0 : layoutParams.height;
    }

    public int getAnimWidth() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        return layoutParams == null ? 0 : layoutParams.width;
    }

    @Keep
    public void setAnimHeight(final int height) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Skipping an equal value avoids a needless requestLayout.
        if (layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height;
            requestLayout();
        }
    }

    @Keep
    public void setAnimWidth(final int width) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && layoutParams.width != width) {
            layoutParams.width = width;
            requestLayout();
        }
    }
}
