/*
 * Relays theme colour changes to ReactionsDoubleTapManageActivity. didSetColor calls its static
 * onThemeColorSet with the stored activity. Animation progress is handed, with this delegate
 * rather than the activity, to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class ReactionsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ReactionsDoubleTapManageActivity activity;

    public ReactionsThemeDelegate(ReactionsDoubleTapManageActivity reactionsDoubleTapManageActivity) {
        this.activity = reactionsDoubleTapManageActivity;
    }

    @Override
    public final void didSetColor() {
        ReactionsDoubleTapManageActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
