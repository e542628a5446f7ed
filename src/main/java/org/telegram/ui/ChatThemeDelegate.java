/*
 * Applies theme color changes to one ChatActivity: didSetColor calls ChatActivity.applyThemeColors
 * with the stored activity, and animation progress goes to
 * ThemeDescriptionDefaults.onAnimationProgress with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatActivity activity;

    public ChatThemeDelegate(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatActivity.applyThemeColors(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
