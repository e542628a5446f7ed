/*
 * Routes theme callbacks for a profile screen. A color change goes to ProfileActivity's static
 * onThemeDescriptionColorSet with the held activity, and animation progress goes to the shared
 * ThemeDescriptionDefaults routine.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class ProfileThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ProfileActivity activity;

    public ProfileThemeDelegate(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ProfileActivity.onThemeDescriptionColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
