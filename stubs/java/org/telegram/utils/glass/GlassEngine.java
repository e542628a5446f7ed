/*
 * Stand-in for the glass engine (renders the frosted and liquid glass of panels over captured,
 * blurred content with GPU render nodes and shaders), which the JVM cannot run. It keeps what the
 * screens hand it (drawables at their views, scrolled views, colour sources with their theme
 * colour, the positions merger) and passes invalidations to its listener; its settings have blur
 * and liquid glass off, so nothing is captured or blurred.
 */
package org.telegram.utils.glass;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

import org.telegram.utils.glass.positions.GlassPositionsArray;
import org.telegram.utils.glass.positions.GlassPositionsMerger;
import org.telegram.utils.glass.source.GlassSourceColor;

public class GlassEngine {

    public interface ThemedColorDelegate {
        int getThemedColor();
    }

    public interface GlassInvalidationListener {
        void onGlassInvalidated(int what);
    }

    private static final GlassSettings settings = new GlassSettings(false, false);

    public static GlassSettings getCurrentGlassSettings() {
        return settings;
    }

    private GlassInvalidationListener invalidationListener;
    private GlassPositionsMerger positionsMerger;
    private final ArrayList<View> drawableViews = new ArrayList<>();
    private final ArrayList<GlassDrawable> drawables = new ArrayList<>();
    private final ArrayList<View> scrolledViews = new ArrayList<>();
    private final ArrayList<GlassSourceColor> colorSources = new ArrayList<>();
    private final ArrayList<ThemedColorDelegate> colorDelegates = new ArrayList<>();

    public void setGlassInvalidationListener(GlassInvalidationListener listener) {
        invalidationListener = listener;
    }

    public void setPositionsMerger(GlassPositionsMerger merger) {
        positionsMerger = merger;
    }

    public void addColorSource(GlassSourceColor source, ThemedColorDelegate delegate) {
        colorSources.add(source);
        colorDelegates.add(delegate);
    }

    /** The theme changed: every colour source takes its delegate's colour again. */
    public void updateColors() {
        for (int i = 0; i < colorSources.size(); i++) {
            colorSources.get(i).setColor(colorDelegates.get(i).getThemedColor());
        }
        for (GlassDrawable drawable : drawables) {
            drawable.updateColors();
        }
        invalidate(2);
    }

    public void registerDrawable(View view, GlassDrawable drawable) {
        drawableViews.add(view);
        drawables.add(drawable);
        invalidate(4);
    }

    public void addScrolledView(View view) {
        scrolledViews.add(view);
    }

    public void invalidate(int what) {
        if (invalidationListener != null) invalidationListener.onGlassInvalidated(what);
    }

    public GlassPositionsArray getAllVisibleDrawablesWithDisplayListPositionsMerged() {
        GlassPositionsArray positions = new GlassPositionsArray();
        for (int i = 0; i < drawables.size(); i++) {
            View view = drawableViews.get(i);
            Rect bounds = drawables.get(i).getBounds();
            if (view.getVisibility() == View.VISIBLE && !bounds.isEmpty()) {
                positions.add(view.getX() + bounds.left, view.getY() + bounds.top, view.getX() + bounds.right, view.getY() + bounds.bottom);
            }
        }
        return positionsMerger != null ? positionsMerger.merge(positions) : positions;
    }

    public boolean hasScrollEdges() {
        return false;
    }

    public float getScrollOffsetX() {
        return 0;
    }

    public float getScrollOffsetY() {
        return 0;
    }
}
