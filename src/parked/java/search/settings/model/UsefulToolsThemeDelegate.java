/*
 * Connects a UsefulToolsFragment to theme changes. Whenever didSetColor is called, the fragment
 * given to the constructor goes to the static UsefulToolsFragment.onThemeColorsChanged, while
 * onAnimationProgress just calls the interface default.
 */
package search.settings.model;

import com.lanmerex.setting.UsefulToolsFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class UsefulToolsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final UsefulToolsFragment fragment;

    public UsefulToolsThemeDelegate(UsefulToolsFragment usefulToolsFragment) {
        this.fragment = usefulToolsFragment;
    }

    @Override
    public final void didSetColor() {
        UsefulToolsFragment.onThemeColorsChanged(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
