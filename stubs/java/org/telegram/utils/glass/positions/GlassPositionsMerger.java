/*
 * Stand-in for the glass engine's positions merger (joins glass rectangles closer than a gap so
 * fewer regions are captured): rectangles whose vertical gap is under maxGap are joined, as long as
 * the joined one stays within maxSize high.
 */
package org.telegram.utils.glass.positions;

import android.graphics.RectF;

public class GlassPositionsMerger {

    private final float maxSize;
    private final float maxGap;

    public GlassPositionsMerger(float maxSize, float maxGap) {
        this.maxSize = maxSize;
        this.maxGap = maxGap;
    }

    public GlassPositionsArray merge(GlassPositionsArray positions) {
        GlassPositionsArray merged = new GlassPositionsArray();
        positions.rects.sort((a, b) -> Float.compare(a.top, b.top));
        for (RectF rect : positions.rects) {
            RectF last = merged.rects.isEmpty() ? null : merged.rects.get(merged.rects.size() - 1);
            if (last != null && rect.top - last.bottom < maxGap && Math.max(last.bottom, rect.bottom) - last.top <= maxSize) {
                last.union(rect);
            } else {
                merged.rects.add(new RectF(rect));
            }
        }
        return merged;
    }
}
