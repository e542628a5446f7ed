package org.telegram.ui.ActionBar;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * The bodies of Theme.ResourcesProvider's default methods: what a provider that only supplies its
 * own colours does for everything else (the active theme's state).
 */
public final class ResourcesProviderDefaults {

    private ResourcesProviderDefaults() {
    }

    public static int getColorOrDefault(Theme.ResourcesProvider provider, int key) {
        return provider.getColor(key);
    }

    public static int getCurrentColor(Theme.ResourcesProvider provider, int key) {
        return provider.getColor(key);
    }

    /** A provider without animated colours keeps none: the call changes nothing. */
    public static void setAnimatedColor(Theme.ResourcesProvider provider, int key, int color) {
    }

    /** A provider without drawables of its own has none under any key. */
    public static Drawable getDrawable(Theme.ResourcesProvider provider, String drawableKey) {
        return null;
    }

    /** A provider without paints of its own has none under any key. */
    public static Paint getPaint(Theme.ResourcesProvider provider, String paintKey) {
        return null;
    }

    public static boolean hasGradientService(Theme.ResourcesProvider provider) {
        return false;
    }

    public static boolean isDark(Theme.ResourcesProvider provider) {
        return Theme.isCurrentThemeDark();
    }

    /** No gradient service background, so there is no shader to move. */
    public static void applyServiceShaderMatrix(Theme.ResourcesProvider provider, int w, int h, float translationX, float translationY) {
    }

    public static ColorFilter getAnimatedEmojiColorFilter(Theme.ResourcesProvider provider) {
        return null;
    }

    public static boolean isCompactMode(Theme.ResourcesProvider provider) {
        return false;
    }
}
