/*
 * Routes theme callbacks for the main tabs screen. When a color is applied, MainTabsActivity's
 * static onThemeDescriptionColorSet is called with the held activity. Animation progress is
 * forwarded to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class MainTabsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final MainTabsActivity activity;

    public MainTabsThemeDelegate(MainTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        MainTabsActivity.onThemeDescriptionColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
