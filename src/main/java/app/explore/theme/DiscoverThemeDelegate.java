/*
 * Theme callback bound to one DiscoverFragment. When a theme color is set, it calls
 * DiscoverFragment.refreshHolderBackground for that fragment. Animation progress goes to
 * ThemeDescriptionDefaults.
 */
package app.explore.theme;

import com.lanmerex.explore.discover.DiscoverFragment;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class DiscoverThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {
    public final DiscoverFragment fragment;

    public DiscoverThemeDelegate(DiscoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        DiscoverFragment.Companion.refreshHolderBackground(this.fragment);
    }

    @Override
    public void onAnimationProgress(float progress) {
        ThemeDescriptionDefaults.onAnimationProgress(this, progress);
    }
}
