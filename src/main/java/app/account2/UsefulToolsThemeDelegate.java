/*
 * Adapts ThemeDescription's color callback to one UsefulToolsFragment, held for the delegate's
 * lifetime.
 */
package app.account2;

import com.lanmerex.setting.UsefulToolsFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class UsefulToolsThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final UsefulToolsFragment fragment;

    public UsefulToolsThemeDelegate(UsefulToolsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Passes the stored fragment to the static refreshIconsOf helper rather than calling an
     * instance method.
     */
    @Override
    public final void didSetColor() {
        UsefulToolsFragment.refreshIconsOf(this.fragment);
    }
}
