/*
 * Works out where a view sits inside one of its ancestors.
 */
package org.telegram.ui.Components.chat;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

public final class ViewPositionWatcher {

    private ViewPositionWatcher() {
    }

    /**
     * Fills out with view's bounds in parent's coordinates (following positions, translations and
     * scrolls up the tree); false when parent is not an ancestor of view (or is view itself: then
     * the rect is the view's own size at 0,0).
     */
    public static boolean computeRectInParent(View view, View parent, RectF out) {
        if (view == null || parent == null) return false;
        float x = 0, y = 0;
        View current = view;
        while (current != parent) {
            x += current.getX();
            y += current.getY();
            ViewParent p = current.getParent();
            if (!(p instanceof View)) {
                return false;
            }
            current = (View) p;
            x -= current.getScrollX();
            y -= current.getScrollY();
        }
        out.set(x, y, x + view.getWidth(), y + view.getHeight());
        return true;
    }
}
