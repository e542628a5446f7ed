/*
 * Forwards theme color changes to the about fragment: when a color is set, didSetColor passes the
 * held fragment to its static updateThemeColors.
 */
package app.about;

import com.lanmerex.about.AboutLanmerexFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class ThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final AboutLanmerexFragment fragment;

    public ThemeDelegate(AboutLanmerexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        AboutLanmerexFragment.updateThemeColors(fragment);
    }
}
