/*
 * Links theme changes to an ActionIntroActivity. A colour update calls the activity's static
 * onThemeColorSet, while each animation progress value is handed to ThemeDescriptionDefaults along
 * with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class ActionIntroThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ActionIntroActivity activity;

    public ActionIntroThemeDelegate(ActionIntroActivity actionIntroActivity) {
        this.activity = actionIntroActivity;
    }

    @Override
    public final void didSetColor() {
        ActionIntroActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
