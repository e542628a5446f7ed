/*
 * Routes theme callbacks for ChatEditTypeActivity: didSetColor calls
 * ChatEditTypeActivity.onThemeColorSet with the held activity, and animation progress goes to
 * ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatEditTypeThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatEditTypeActivity activity;

    public ChatEditTypeThemeDelegate(ChatEditTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatEditTypeActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
