/*
 * Adapts ThemeDescription's color callback to one LanmerexSettingFragment, held for the delegate's
 * lifetime.
 */
package app.account2;

import com.lanmerex.setting.LanmerexSettingFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class SettingFragmentThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final LanmerexSettingFragment fragment;

    public SettingFragmentThemeDelegate(LanmerexSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Passes the stored fragment to the static refreshTheme helper rather than calling an instance
     * method.
     */
    @Override
    public final void didSetColor() {
        LanmerexSettingFragment.Companion.refreshTheme(this.fragment);
    }
}
