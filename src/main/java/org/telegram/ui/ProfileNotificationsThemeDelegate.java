/*
 * Routes theme callbacks for the notification settings profile screen. When a theme color is
 * applied, ProfileNotificationsActivity's static onThemeDescriptionColorSet runs with the held
 * activity. Animation progress is passed to ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class ProfileNotificationsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ProfileNotificationsActivity activity;

    public ProfileNotificationsThemeDelegate(ProfileNotificationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ProfileNotificationsActivity.onThemeDescriptionColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
