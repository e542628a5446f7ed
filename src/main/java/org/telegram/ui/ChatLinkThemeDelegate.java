/*
 * Routes theme callbacks for ChatLinkActivity: didSetColor calls ChatLinkActivity.onThemeColorSet
 * with the held activity, and animation progress goes to ThemeDescriptionDefaults along with this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatLinkThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatLinkActivity activity;

    public ChatLinkThemeDelegate(ChatLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatLinkActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
