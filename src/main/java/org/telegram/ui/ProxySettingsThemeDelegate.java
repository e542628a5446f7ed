/*
 * Relays theme color changes on the proxy settings screen to ProxySettingsActivity.onThemeColorSet
 * with the stored activity. Animation progress goes to the shared ThemeDescriptionDefaults
 * handler.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ProxySettingsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    /**
     * Passed to onThemeColorSet each time a color is set.
     */
    public final ProxySettingsActivity activity;

    public ProxySettingsThemeDelegate(ProxySettingsActivity proxySettingsActivity) {
        this.activity = proxySettingsActivity;
    }

    @Override
    public final void didSetColor() {
        ProxySettingsActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
