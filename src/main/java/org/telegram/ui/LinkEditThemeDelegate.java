/*
 * Links theme changes to a LinkEditActivity. A colour update calls the activity's static
 * onThemeColorSet, while animation progress is handed to ThemeDescriptionDefaults along with this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class LinkEditThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final LinkEditActivity activity;

    public LinkEditThemeDelegate(LinkEditActivity linkEditActivity) {
        this.activity = linkEditActivity;
    }

    @Override
    public final void didSetColor() {
        LinkEditActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
