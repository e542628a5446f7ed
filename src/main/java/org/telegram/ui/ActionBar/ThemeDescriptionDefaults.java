package org.telegram.ui.ActionBar;

/**
 * The body of ThemeDescription.ThemeDescriptionDelegate's default method.
 */
public final class ThemeDescriptionDefaults {

    private ThemeDescriptionDefaults() {
    }

    /** A delegate that doesn't follow the colour animation only recolours in didSetColor: nothing to do here. */
    public static void onAnimationProgress(ThemeDescription.ThemeDescriptionDelegate delegate, float progress) {
    }
}
