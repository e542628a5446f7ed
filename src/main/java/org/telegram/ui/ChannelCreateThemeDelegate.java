/*
 * Connects theme color changes to one ChannelCreateActivity: didSetColor calls
 * ChannelCreateActivity.refreshTheme with the stored activity, and animation progress goes to
 * ThemeDescriptionDefaults.onAnimationProgress with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChannelCreateThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChannelCreateActivity activity;

    public ChannelCreateThemeDelegate(ChannelCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChannelCreateActivity.refreshTheme(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
