/*
 * Routes theme callbacks for ChatReactionsEditActivity: didSetColor calls
 * ChatReactionsEditActivity.onThemeColorSet with the held activity, and animation progress goes to
 * ThemeDescriptionDefaults along with this delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatReactionsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatReactionsEditActivity activity;

    public ChatReactionsThemeDelegate(ChatReactionsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatReactionsEditActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
