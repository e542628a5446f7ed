/*
 * Forwards theme color changes for the user info screen to UserInfoActivity.onThemeColorSet with
 * the stored activity. Animation progress is handled by ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class UserInfoThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    /**
     * Activity passed to onThemeColorSet each time a color is set.
     */
    public final UserInfoActivity activity;

    public UserInfoThemeDelegate(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override
    public final void didSetColor() {
        UserInfoActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
