/*
 * Relays theme color updates to a LanmerexSettingFragment: didSetColor hands the fragment stored
 * at construction to the static LanmerexSettingFragment.onThemeColorsChanged. Animation progress
 * keeps the ThemeDescriptionDelegate default, so only the color callback differs from it.
 */
package search.settings.model;

import com.lanmerex.setting.LanmerexSettingFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class LanmerexSettingThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final LanmerexSettingFragment fragment;

    public LanmerexSettingThemeDelegate(LanmerexSettingFragment lanmerexSettingFragment) {
        this.fragment = lanmerexSettingFragment;
    }

    @Override
    public final void didSetColor() {
        LanmerexSettingFragment.onThemeColorsChanged(this.fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescription.ThemeDescriptionDelegate.super.onAnimationProgress(f);
    }
}
