/*
 * Routes theme callbacks for ChatEditActivity: didSetColor calls ChatEditActivity.onThemeColorSet
 * with the held activity, and animation progress goes to ThemeDescriptionDefaults along with this
 * delegate.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ChatEditThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final ChatEditActivity activity;

    public ChatEditThemeDelegate(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        ChatEditActivity.onThemeColorSet(this.activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
