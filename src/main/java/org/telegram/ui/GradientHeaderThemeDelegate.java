/*
 * Forwards each didSetColor to GradientHeaderActivity.onThemeColorsSet for the captured activity.
 * Animation progress is passed, together with this delegate, to the shared
 * ThemeDescriptionDefaults handler.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

// Theme delegate that notifies GradientHeaderActivity when a color is set.
public final class GradientHeaderThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final GradientHeaderActivity activity;

    public GradientHeaderThemeDelegate(GradientHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didSetColor() {
        GradientHeaderActivity.onThemeColorsSet(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

}
