/*
 * Notifies NotificationsCustomSettingsActivity when a theme color is applied, by calling its
 * static onDidSetColor with the activity stored at construction. Animation progress callbacks use
 * the ThemeDescriptionDefaults handling.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class NotificationsCustomSettingsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final NotificationsCustomSettingsActivity activity;

    public NotificationsCustomSettingsThemeDelegate(NotificationsCustomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override
    public final void didSetColor() {
        NotificationsCustomSettingsActivity.onDidSetColor(this.activity);
    }
}
