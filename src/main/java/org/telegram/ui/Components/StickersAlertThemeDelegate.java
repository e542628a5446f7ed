/*
 * Ties a StickersAlert to theme changes. Each color update makes the alert recompute its colors
 * through updateColors. Animation progress goes to ThemeDescriptionDefaults together with this
 * delegate.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class StickersAlertThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final StickersAlert alert;

    public StickersAlertThemeDelegate(StickersAlert alert) {
        this.alert = alert;
    }

    @Override
    public final void didSetColor() {
        alert.updateColors();
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
