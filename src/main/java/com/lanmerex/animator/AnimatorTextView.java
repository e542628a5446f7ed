/*
 * A FakeBoldTextView whose layout-param height and width can be read and written as ints; its only
 * constructor takes just a Context, so it can only be built in code. Reads give 0 and writes are
 * ignored until the view has layout params. A write triggers requestLayout only when the value
 * differs.
 */
package com.lanmerex.animator;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.lanmerex.view.FakeBoldTextView;

public class AnimatorTextView extends FakeBoldTextView {

    public AnimatorTextView(final Context context) {
        super(context);
    }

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
