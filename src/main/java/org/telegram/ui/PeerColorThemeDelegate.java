/*
 * On each didSetColor callback, invokes PeerColorActivity.onDidSetColor for the activity held
 * since construction. onAnimationProgress defers to ThemeDescriptionDefaults, passing this
 * delegate and the progress value.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class PeerColorThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final PeerColorActivity activity;

    public PeerColorThemeDelegate(PeerColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }

    @Override
    public final void didSetColor() {
        PeerColorActivity.onDidSetColor(this.activity);
    }
}
