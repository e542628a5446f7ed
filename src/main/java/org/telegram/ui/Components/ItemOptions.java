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

    /** A view that options menus lift over their dim (the scrim) while they are open. */
    public interface ScrimView {
        /** The part of the view that is lifted, in its own coordinates. */
        default void getScrimBounds(android.graphics.RectF dst) {
            ScrimViewHelper.getScrimBounds(this, dst);
        }

        /** Draws the lifted view; openT is how far the menu has opened (0..1). */
        default void drawScrimView(android.graphics.Canvas canvas, float openT) {
            ScrimViewHelper.drawScrimView(this, canvas, openT);
        }

        /** Draws the view as the scrim, alpha being how far the menu has opened (0..1). */
        default void drawScrim(android.graphics.Canvas canvas, float alpha) {
            drawScrimView(canvas, alpha);
        }
    }
}
