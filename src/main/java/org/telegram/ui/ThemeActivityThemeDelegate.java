/*
 * Relays theme color changes for ThemeActivity to its static onThemeColorSet with the stored
 * activity. Animation progress goes to the ThemeDescriptionDefaults helper instead.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ThemeActivityThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ThemeActivity activity;

    public ThemeActivityThemeDelegate(ThemeActivity themeActivity) {
        this.activity = themeActivity;
    }

    @Override
    public final void didSetColor() {
        ThemeActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
