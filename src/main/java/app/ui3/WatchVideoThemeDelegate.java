/*
 * Connects theme color changes to the watch-video screen. Color updates are forwarded to
 * WatchVideoFragment.invokeApplyColors, and animation progress is handed to ThemeDescriptionDefaults.
 */
package app.ui3;

import com.lanmerex.watchvideo.ui.WatchVideoFragment;

import org.telegram.ui.ActionBar.ThemeDescriptionDefaults;
import org.telegram.ui.ActionBar.ThemeDescription;

public final class WatchVideoThemeDelegate implements ThemeDescription.ThemeDescriptionDelegate {

    public final WatchVideoFragment fragment;

    public WatchVideoThemeDelegate(WatchVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void didSetColor() {
        // Each theme color update makes the fragment repaint its colors.
        WatchVideoFragment.invokeApplyColors(this.fragment);
    }

    @Override
    public void onAnimationProgress(float value) {
        // Animation progress is passed through with this delegate as the source.
        ThemeDescriptionDefaults.onAnimationProgress(this, value);
    }
}
