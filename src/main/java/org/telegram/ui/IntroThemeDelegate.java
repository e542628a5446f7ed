/*
 * Adapts an IntroActivity to the theme-description callbacks. A color change calls
 * IntroActivity.updateThemeColors with the held instance, and animation progress is passed with
 * this delegate to ThemeDescriptionDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class IntroThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final IntroActivity activity;

    public IntroThemeDelegate(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSetColor() {
        IntroActivity.updateThemeColors(activity);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
