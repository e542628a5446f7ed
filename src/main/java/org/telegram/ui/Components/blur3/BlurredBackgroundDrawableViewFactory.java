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

    public BlurredBackgroundDrawableViewFactory() {
        this(null);
    }

    public BlurredBackgroundDrawableViewFactory(GlassSourceColor sourceColor) {
        this.sourceColor = sourceColor;
    }

    public BlurredBackgroundDrawable create(View view) {
        return new BlurredBackgroundDrawable(view).setSourceColor(sourceColor);
    }

    /** A drawable for view over this factory's source, tinted with colorProvider's colours. */
    public BlurredBackgroundDrawable create(View view, BlurredBackgroundColorProvider colorProvider) {
        return create(view).setColorProvider(colorProvider);
    }
}
