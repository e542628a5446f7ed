/*
 * Routes theme callbacks for ChatRightsEditActivity: didSetColor calls
 * ChatRightsEditActivity.onThemeColorSet with the held activity, and animation progress goes to
 * ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatRightsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatRightsEditActivity activity;

    public ChatRightsThemeDelegate(ChatRightsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatRightsEditActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
