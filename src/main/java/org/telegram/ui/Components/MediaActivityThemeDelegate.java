/*
 * Lets a ThemeDescription tell a MediaActivity that colors were set, through
 * MediaActivity.onThemeColorsChanged. Animation progress goes to ThemeDescriptionDefaults instead.
 */
package org.telegram.ui.Components;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class MediaActivityThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final MediaActivity activity;

    public MediaActivityThemeDelegate(MediaActivity activity) {
        this.activity = activity;
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public void onAnimationProgress(float progress) {
        // The activity gets no progress updates through this delegate; it is only reached through
        // didSetColor.
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override // org.telegram.ui.ActionBar.ThemeDescription.ThemeDescriptionDelegate
    public final void didSetColor() {
        MediaActivity.onThemeColorsChanged(this.activity);
    }
}
