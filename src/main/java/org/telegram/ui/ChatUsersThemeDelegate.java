/*
 * Routes theme callbacks for ChatUsersActivity: didSetColor calls
 * ChatUsersActivity.onThemeColorSet with the held activity, and animation progress goes to
 * ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatUsersThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatUsersActivity activity;

    public ChatUsersThemeDelegate(ChatUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatUsersActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
