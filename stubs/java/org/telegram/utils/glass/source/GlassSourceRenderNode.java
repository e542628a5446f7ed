/*
 * Stand-in for the glass engine's render-node source (the blurred capture of one slot of the
 * capture canvas, drawn over an under source): with nothing captured it draws its under source.
 */
package org.telegram.utils.glass.source;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import org.telegram.utils.glass.GlassCaptureSourceCanvas;

public class GlassSourceRenderNode implements GlassSource {

    private GlassSource underSource;

    public GlassSourceRenderNode(GlassSource underSource) {
        this.underSource = underSource;
    }

    public void setUnderSource(GlassSource underSource) {
        this.underSource = underSource;
    }

    public void setGlassCaptureSourceCanvas(GlassCaptureSourceCanvas canvas, GlassCaptureSourceCanvas.SourceIndex index) {}

    @Override
    public void draw(@NonNull Canvas canvas, float l, float t, float r, float b) {
        if (underSource != null) underSource.draw(canvas, l, t, r, b);
    }
}
