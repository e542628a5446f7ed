/*
 * Stand-in for the glass engine's capture canvas (records the content behind the glass positions
 * into render nodes and blurs them into the sources the glass draws): it keeps what it is given and
 * hands out one source per slot, which draws nothing, as nothing is captured.
 */
package org.telegram.utils.glass;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;

import java.util.EnumMap;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.utils.glass.positions.GlassPositionsArray;
import org.telegram.utils.glass.source.GlassSource;

public class GlassCaptureSourceCanvas {

    public enum SourceIndex {
        GLASS, FROSTED_GLASS, BLURRED, FROSTED_FILTERED
    }

    private final EnumMap<SourceIndex, GlassSource> sources = new EnumMap<>(SourceIndex.class);
    private GlassPositionsArray positions;
    private IBlur3Capture capture;
    private View rootView;
    private ColorMatrixColorFilter filteredColorFilter;
    private int invalidations;

    public GlassSource getSource(SourceIndex index) {
        GlassSource source = sources.get(index);
        if (source == null) sources.put(index, source = (Canvas canvas, float l, float t, float r, float b) -> {});
        return source;
    }

    public void setPositions(GlassPositionsArray positions) {
        this.positions = positions;
    }

    public GlassPositionsArray getPositions() {
        return positions;
    }

    public void setCapture(IBlur3Capture capture) {
        this.capture = capture;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setAllowDownsample(boolean allow) {}

    public void setOffset(float x, float y) {}

    public void setFilteredColorFilter(ColorMatrixColorFilter filter) {
        filteredColorFilter = filter;
    }

    public void invalidate() {
        invalidations++;
    }

    public int getInvalidations() {
        return invalidations;
    }
}
