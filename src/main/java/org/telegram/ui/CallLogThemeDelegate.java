/*
 * Routes theme callbacks for the call log screen. When a color is applied, CallLogActivity's
 * static onThemeDescriptionColorSet runs with the held activity. Animation progress goes to
 * ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class CallLogThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final CallLogActivity activity;

    public CallLogThemeDelegate(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        CallLogActivity.onThemeDescriptionColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
