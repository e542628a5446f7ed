package org.telegram.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

import animator.MetadataHolder;

/**
 * A linear layout over a list whose items change with animations (a MetadataHolder). Only the
 * member its list listener (AnimatedLinearLayoutChangeListener) calls is written yet.
 */
public class AnimatedLinearLayout extends LinearLayout {

    public AnimatedLinearLayout(Context context) {
        super(context);
    }

    /** The list's items changed (AnimatedLinearLayoutChangeListener): the layout measures and lays out its items again. */
    public static void handleItemsChanged(AnimatedLinearLayout layout, MetadataHolder holder) {
        layout.requestLayout();
    }
}
