/*
 * Fallbacks for ScrollSlidingTabStripDelegate: the animation-end callback does nothing, and
 * canSelectTab and onTabLongClick return false for any position and view.
 */
package org.telegram.ui.Components;

import android.view.View;

public abstract class ScrollingTabDefaults {
    public static void onTabAnimationEnd(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate delegate) {
    }

    public static boolean canSelectTab(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate delegate, int position) {
        return false;
    }

    public static boolean onTabLongClick(ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate delegate, int position, View view) {
        return false;
    }
}
