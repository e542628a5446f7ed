/*
 * Routes theme callbacks for the cache control screen. A color change calls CacheControlActivity's
 * static onThemeDescriptionColorSet with the held activity. Animation progress is passed to
 * ThemeDescriptionDefaults together with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class CacheControlThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final CacheControlActivity activity;

    public CacheControlThemeDelegate(CacheControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        CacheControlActivity.onThemeDescriptionColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
