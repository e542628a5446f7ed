/*
 * Stand-in for the glass engine's list of glass positions (the rectangles under glass that the
 * capture canvas records): rectangles that can be clipped to a span.
 */
package org.telegram.utils.glass.positions;

import android.graphics.RectF;

import java.util.ArrayList;

public class GlassPositionsArray {

    public final ArrayList<RectF> rects = new ArrayList<>();

    public void add(float left, float top, float right, float bottom) {
        rects.add(new RectF(left, top, right, bottom));
    }

    /** Cuts every rectangle to the span; those left empty are dropped. */
    public void clip(float left, float top, float right, float bottom) {
        for (int i = rects.size() - 1; i >= 0; i--) {
            if (!rects.get(i).intersect(left, top, right, bottom)) rects.remove(i);
        }
    }
}
