/*
 * Stand-in for the glass engine's drawable base (a drawable the engine records into a display
 * list at an offset into the captured source): it keeps its alpha and source offset, reads the
 * engine's current settings and tells subclasses of alpha and bounds changes.
 */
package org.telegram.utils.glass;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class GlassDrawable extends Drawable {

    private int alpha = 255;
    private float sourceOffsetX;
    private float sourceOffsetY;

    public GlassSettings getGlassSettings() {
        return GlassEngine.getCurrentGlassSettings();
    }

    public abstract void onGlassSettingsChanged(GlassSettings settings);

    public abstract boolean shouldHaveDisplayList();

    public abstract boolean isInvalidated();

    public abstract void buildDisplayList();

    public abstract boolean hasDisplayList();

    public void onAlphaChanged(int oldAlpha, int newAlpha) {}

    /** The theme's colours changed (GlassEngine.updateColors). */
    public void updateColors() {}

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha == alpha) return;
        int old = this.alpha;
        this.alpha = alpha;
        onAlphaChanged(old, alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public void setSourceOffset(float x, float y) {
        sourceOffsetX = x;
        sourceOffsetY = y;
    }

    public float getSourceOffsetX() {
        return sourceOffsetX;
    }

    public float getSourceOffsetY() {
        return sourceOffsetY;
    }

    @Override
    public void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
    }
}
