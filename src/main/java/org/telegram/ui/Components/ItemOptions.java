/*
 * Helpers for popup option menus.
 */
package org.telegram.ui.Components;

import android.view.View;
import android.view.ViewGroup;

import org.telegram.ui.ActionBar.ActionBarPopupWindow;

public class ItemOptions {

    /** Colours every gap (the thick separator between groups of options) in the menu layout. */
    public static void setGapBackgroundColor(ViewGroup layout, int color) {
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ActionBarPopupWindow.GapView) {
                ((ActionBarPopupWindow.GapView) child).setColor(color);
            } else if (child instanceof ViewGroup) {
                setGapBackgroundColor((ViewGroup) child, color);
            }
        }
    }
}
