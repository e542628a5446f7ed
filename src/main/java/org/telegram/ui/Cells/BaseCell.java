package org.telegram.ui.Cells;

import android.graphics.drawable.Drawable;

/** Helpers the list cells share for drawing their drawables by hand. */
public class BaseCell {

    /** Places the drawable at x, y with its intrinsic size. */
    public static void setDrawableBounds(Drawable drawable, int x, int y) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(), y + drawable.getIntrinsicHeight());
        }
    }
}
