/*
 * Theme colours for glass panels. topPanel is the floating panel at the top of a list (player and
 * location bars): a mostly opaque tint of the window colour over the glass source, a soft shadow
 * and a light top edge.
 */
package org.telegram.ui.Components.blur3.drawable.color.impl;

import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundProvider;

public class BlurredBackgroundProviderImpl implements BlurredBackgroundProvider {

    private final int backgroundKey;
    private final float backgroundAlpha;
    @Nullable
    private final Theme.ResourcesProvider resourcesProvider;

    private BlurredBackgroundProviderImpl(int backgroundKey, float backgroundAlpha, @Nullable Theme.ResourcesProvider resourcesProvider) {
        this.backgroundKey = backgroundKey;
        this.backgroundAlpha = backgroundAlpha;
        this.resourcesProvider = resourcesProvider;
    }

    public static BlurredBackgroundProviderImpl topPanel(@Nullable Theme.ResourcesProvider resourcesProvider) {
        return new BlurredBackgroundProviderImpl(Theme.key_windowBackgroundWhite, 0.85f, resourcesProvider);
    }

    /** The glass of a SimpleActionBar: tinted like the top panels. */
    public static BlurredBackgroundProviderImpl simpleActionBar(@Nullable Theme.ResourcesProvider resourcesProvider) {
        return topPanel(resourcesProvider);
    }

    private boolean dark() {
        return AndroidUtilities.computePerceivedBrightness(Theme.getColor(backgroundKey, resourcesProvider)) < 0.5f;
    }

    @Override
    public int getBackgroundColor() {
        return Theme.multAlpha(Theme.getColor(backgroundKey, resourcesProvider), backgroundAlpha);
    }

    @Override
    public int getShadowColor() {
        return dark() ? 0x40000000 : 0x1F000000;
    }

    @Override
    public int getStrokeColorTop() {
        return dark() ? 0x29FFFFFF : 0x66FFFFFF;
    }

    @Override
    public int getStrokeColorBottom() {
        return dark() ? 0x14FFFFFF : 0x0F000000;
    }

    @Override
    public float getShadowDyOverride() {
        return -1;
    }

    @Override
    public float getShadowRadiusOverride() {
        return -1;
    }

    @Override
    public float getOutlineWidth() {
        return 0;
    }

    @Override
    public int getOutlineColor() {
        return 0;
    }

    @Override
    public int getOutlineShadowColor() {
        return 0;
    }

    @Override
    public float getStrokeWidthTop() {
        return AndroidUtilities.dpf2(1);
    }

    @Override
    public float getStrokeWidthBottom() {
        return AndroidUtilities.dpf2(2 / 3f);
    }
}
