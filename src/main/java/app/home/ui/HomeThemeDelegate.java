/*
 * Theme-description delegate that calls HomeFragment.refreshTabTint on the held fragment whenever
 * didSetColor fires after a theme color is applied.
 */
package app.home.ui;

import com.lanmerex.main.HomeFragment;

import org.telegram.ui.ActionBar.ThemeDescription;

public final class HomeThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final HomeFragment fragment;

    public HomeThemeDelegate(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        HomeFragment.refreshTabTint(fragment);
    }
}
