/*
 * Fallbacks for ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate. The end of a scroll is
 * ignored, and both long-click handling and tab selection answer false for every id and tab.
 */
package org.telegram.ui.Components;

import android.view.View;

public abstract class ScrollTabDelegateDefaults {
    public static void onTabScrollEnded(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate receiver) {
    }

    public static boolean shouldHandleTabLongClick(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate receiver, int id, View tab) {
        return false;
    }

    public static boolean canSelectTab(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate receiver, int id) {
        return false;
    }
}
