package org.telegram.ui.Components;

import android.graphics.Path;
import android.text.Layout;

/**
 * The outline of a stretch of laid-out text: Layout.getSelectionPath adds one rectangle a line to
 * it, moved by the offset of the layout inside the view that draws the path.
 */
public class LinkPath extends Path {

    private Layout currentLayout;
    private float xOffset;
    private float yOffset;

    public LinkPath() {
        super();
    }

    /** The layout whose lines follow (from text offset start), drawn at x, y inside the view. */
    public void setCurrentLayout(Layout layout, int start, float x, float y) {
        currentLayout = layout;
        xOffset = x;
        yOffset = y;
    }

    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        super.addRect(left + xOffset, top + yOffset, right + xOffset, bottom + yOffset, dir);
    }
}
