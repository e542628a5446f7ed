/*
 * Makes glass drawables for views: each drawable invalidates the view it was made for. A factory
 * made over a glass source gives its drawables that source to show through the panel.
 */
package org.telegram.ui.Components.blur3;

import android.view.View;

import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;
import org.telegram.utils.glass.source.GlassSourceColor;

public class BlurredBackgroundDrawableViewFactory {

    private final GlassSourceColor sourceColor;
    private org.telegram.utils.glass.source.GlassSource source;
    private org.telegram.utils.glass.source.GlassSource frostedSource;
    private org.telegram.utils.glass.GlassEngine glassEngine;
    private boolean liquidGlassEffectAllowed;
    private app.cache2.WeakRefList linkedViews;
    private app.cache2.WeakRefList linkedDrawables;

    /** A glass source that makes its own drawables (with its own fill) for the views of a factory over it. */
    public interface DrawableOwner {
        BlurredBackgroundDrawable createDrawable();
    }

    public BlurredBackgroundDrawableViewFactory(org.telegram.utils.glass.source.GlassSource source) {
        this(source, source, source instanceof GlassSourceColor ? (GlassSourceColor) source : null);
    }

    /** Over a clear glass source, its frosted form (menus) and the solid colour drawn where nothing is captured. */
    public BlurredBackgroundDrawableViewFactory(org.telegram.utils.glass.source.GlassSource source, org.telegram.utils.glass.source.GlassSource frostedSource, GlassSourceColor staticSource) {
        this.source = source;
        this.frostedSource = frostedSource;
        this.sourceColor = staticSource;
    }

    public BlurredBackgroundDrawableViewFactory() {
        this(null);
    }

    public BlurredBackgroundDrawableViewFactory(GlassSourceColor sourceColor) {
        this.sourceColor = sourceColor;
        this.source = this.frostedSource = sourceColor;
    }

    public BlurredBackgroundDrawable create(View view) {
        BlurredBackgroundDrawable drawable = source instanceof DrawableOwner
                ? ((DrawableOwner) source).createDrawable().setView(view)
                : source != null && source != sourceColor
                ? new BlurredBackgroundDrawable(source).setView(view)
                : new BlurredBackgroundDrawable(view).setSourceColor(sourceColor);
        if (linkedViews != null && view != null) linkedViews.add(view);
        if (linkedDrawables != null) linkedDrawables.add(drawable);
        return drawable;
    }

    /** A drawable for view over this factory's source, tinted with colorProvider's colours. */
    public BlurredBackgroundDrawable create(View view, BlurredBackgroundColorProvider colorProvider) {
        return create(view).setColorProvider(colorProvider);
    }

    public void setGlassEngine(org.telegram.utils.glass.GlassEngine glassEngine) {
        this.glassEngine = glassEngine;
    }

    public void setLiquidGlassEffectAllowed(boolean allowed) {
        liquidGlassEffectAllowed = allowed;
    }

    /** The views given drawables are added to views, the drawables to drawables (so their owner can refresh them). */
    public void setLinkedViewsRef(app.cache2.WeakRefList views) {
        linkedViews = views;
    }

    public void setLinkedDrawablesRef(app.cache2.WeakRefList drawables) {
        linkedDrawables = drawables;
    }

    public org.telegram.utils.glass.source.GlassSource getSource() {
        return source;
    }

    public org.telegram.utils.glass.source.GlassSource getFrostedSource() {
        return frostedSource;
    }

    public org.telegram.utils.glass.source.GlassSource getStaticSource() {
        return sourceColor;
    }
}
