/*
 * Fallback bounds and drawing for ItemOptions.ScrimView objects that are also Android Views.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public abstract class ScrimViewHelper {
    /**
     * Only a View scrim changes dst; for example, a 200x80 view gives (0, 0, 200, 80).
     */
    public static void getScrimBounds(ItemOptions.ScrimView viewType, RectF dst) {
        if (viewType instanceof View) {
            View view = (View) viewType;
            dst.set(0, 0, view.getWidth(), view.getHeight());
        }
    }

    /**
     * openT is ignored, and a non-View scrim draws nothing.
     */
    public static void drawScrimView(ItemOptions.ScrimView viewType, Canvas canvas, float openT) {
        if (viewType instanceof View) {
            View view = (View) viewType;
            view.draw(canvas);
        }
    }
}
