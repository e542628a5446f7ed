/*
 * Relays theme color changes to LoginActivity: didSetColor calls LoginActivity.onDidSetColor for
 * the stored activity, while animation progress goes to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class LoginThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final LoginActivity activity;

    public LoginThemeDelegate(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override
    public final void didSetColor() {
        // Only this callback reaches the activity.
        LoginActivity.onDidSetColor(this.activity);
    }
}
