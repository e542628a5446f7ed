package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * The messenger's home with its bottom tabs. Only the theme handler MainTabsThemeDelegate is
 * written yet; the program's home is HomeFragment's tabs.
 */
public class MainTabsActivity extends BaseFragment {

    public MainTabsActivity(Bundle args) {
        super(args);
    }

    /** A theme colour was set: the tabs' page takes the new background and is drawn again. */
    public static void onThemeDescriptionColorSet(MainTabsActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            activity.fragmentView.invalidate();
        }
    }

    /**
     * What a tab's page tells the home: whether it takes a touch, the glass source and overlay it
     * draws the tabs' glass from, and that the tab was left. The default answers come from
     * TabFragmentDelegateHelper.
     */
    public interface TabFragmentDelegate {
        default boolean onTabTouchEvent(android.view.MotionEvent event, boolean intercept) {
            return TabFragmentDelegateHelper.onTabTouchEvent(this, event, intercept);
        }

        default org.telegram.utils.glass.source.GlassSourceRenderNode getGlassSource() {
            return TabFragmentDelegateHelper.getGlassSource(this);
        }

        default org.telegram.utils.glass.source.GlassSourceRenderNode getGlassOverlay() {
            return TabFragmentDelegateHelper.getGlassOverlay(this);
        }

        default void onTabPaused() {
            TabFragmentDelegateHelper.onTabPaused(this);
        }
    }
}
