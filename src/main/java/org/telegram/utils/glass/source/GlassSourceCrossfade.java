/*
 * A glass source that blends two sources (a clear and a frosted one); progress 0 shows the first
 * only, 1 the second only. Menus move it from the button glass to the frosted menu glass while
 * they open.
 */
package org.telegram.utils.glass.source;

public class GlassSourceCrossfade {

    private float progress;

    /** The blend between the two sources, clamped to 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }
}
