/*
 * Sends theme colour changes for one location layout to
 * ChatAttachAlertLocationLayout.onThemeColorsChanged. Animation progress uses
 * ThemeDescriptionDefaults.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class LocationLayoutThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatAttachAlertLocationLayout layout;

    public LocationLayoutThemeDelegate(ChatAttachAlertLocationLayout chatAttachAlertLocationLayout) {
        this.layout = chatAttachAlertLocationLayout;
    }

    @Override
    public final void didSetColor() {
        ChatAttachAlertLocationLayout.onThemeColorsChanged(this.layout);
    }

    @Override
    public void onAnimationProgress(float progress) {
        // Progress steps are left to the shared default, so the layout only hears of finished
        // colour sets.
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
