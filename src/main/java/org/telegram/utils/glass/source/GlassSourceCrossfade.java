/*
 * A glass source that blends two sources (a clear and a frosted one); progress 0 shows the first
 * only, 1 the second only. Menus move it from the button glass to the frosted menu glass while
 * they open.
 */
package org.telegram.utils.glass.source;

public class GlassSourceCrossfade implements GlassSource {

    private float progress;
    private GlassSource from;
    private GlassSource to;

    public GlassSourceCrossfade() {}

    public GlassSourceCrossfade(GlassSource from, GlassSource to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void draw(@androidx.annotation.NonNull android.graphics.Canvas canvas, float l, float t, float r, float b) {
        if (from != null && progress < 1f) from.draw(canvas, l, t, r, b);
        if (to != null && progress > 0f) {
            int save = canvas.saveLayerAlpha(l, t, r, b, (int) (progress * 255));
            to.draw(canvas, l, t, r, b);
            canvas.restoreToCount(save);
        }
    }

    /** The blend between the two sources, clamped to 0..1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }
}
