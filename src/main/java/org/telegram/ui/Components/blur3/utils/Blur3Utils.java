/*
 * Helpers for glass captures: drawing a view into a capture in the coordinates of one of its
 * ancestors.
 */
package org.telegram.ui.Components.blur3.utils;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public final class Blur3Utils {

    private Blur3Utils() {}

    /**
     * Draws view into canvas where it lies in parent (offset by the views between them, less
     * their scroll), clipped to bounds; positioned is the view whose place counts.
     */
    public static void captureRelativeParent(View view, Canvas canvas, RectF bounds, View positioned, ViewGroup parent) {
        float x = 0, y = 0;
        for (View v = positioned; v != null && v != parent; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            x += v.getX();
            y += v.getY();
            if (v != positioned) {
                x -= v.getScrollX();
                y -= v.getScrollY();
            }
        }
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(x - view.getScrollX(), y - view.getScrollY());
        view.draw(canvas);
        canvas.restore();
    }

    /** Draws view, as it lies, into canvas clipped to bounds. */
    public static void captureView(View view, Canvas canvas, RectF bounds) {
        if (view == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        canvas.restore();
    }
}
