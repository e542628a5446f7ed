/*
 * Adapts a TopicsFragment to the theme-description callbacks. A color change calls
 * TopicsFragment.updateThemeColors with the held fragment, and animation progress is passed with
 * this delegate to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class TopicsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final TopicsFragment fragment;

    public TopicsThemeDelegate(TopicsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        TopicsFragment.updateThemeColors(fragment);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
