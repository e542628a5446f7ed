/*
 * A skin-aware ConstraintLayout whose height and width can be read and set as plain ints through
 * its layout params. The getters return 0 while the view has no layout params, and the setters
 * then do nothing. A setter calls requestLayout only when the value changes. @Keep stops code
 * shrinking from removing or renaming the setters, so they can still be found by name.
 */
package com.lanmerex.animator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import skin.support.constraint.SkinCompatConstraintLayout;

public class   AnimatorConstraintLayout extends SkinCompatConstraintLayout {

    /**
     * Reachable only from subclasses or this package; it hands the parent a null Context.
     */
    protected AnimatorConstraintLayout() {
        super(null);
    }

    public AnimatorConstraintLayout(Context context) {
        super(context);
    }

    public AnimatorConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
