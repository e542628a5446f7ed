/*
 * Theme delegate bound to one HomeFragment. When a theme colour is applied, it asks HomeFragment
 * to recolour that fragment's tab bar. Animation progress is passed to the shared defaults, so
 * there is no per-frame work here.
 */
package app.home;

import com.lanmerex.main.HomeFragment;

import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;

public final class ThemeColorDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final HomeFragment fragment;

    @Override
    public final void didSetColor() {
        HomeFragment.updateTabBarColor(fragment);
    }

    @Override
    public void onAnimationProgress(float f) {
        ThemeDescriptionDefaults.onAnimationProgress(this, f);
    }

    public ThemeColorDelegate(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
