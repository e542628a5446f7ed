/*
 * Calls UsersSelectActivity.onDidSetColor for the stored activity whenever didSetColor fires, so
 * that screen can react to theme color changes. onAnimationProgress keeps the
 * ThemeDescriptionDefaults behaviour.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class UsersSelectThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final UsersSelectActivity activity;

    public UsersSelectThemeDelegate(UsersSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override
    public final void didSetColor() {
        UsersSelectActivity.onDidSetColor(this.activity);
    }
}
