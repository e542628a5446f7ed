package org.telegram.ui.Components;

import android.view.View;

/**
 * A strip of text tabs that slides with its pages. Only its delegate contract is here: the strip
 * is not built yet, and the delegate's default answers come from ScrollTabDelegateDefaults and
 * ScrollingTabDefaults.
 */
public class ScrollSlidingTextTabStrip {

    public interface ScrollSlidingTabStripDelegate {
        default void onTabScrollEnded() {
            ScrollTabDelegateDefaults.onTabScrollEnded(this);
        }

        default boolean shouldHandleTabLongClick(int id, View tab) {
            return ScrollTabDelegateDefaults.shouldHandleTabLongClick(this, id, tab);
        }

        /** Whether the tab with this id may be selected. */
        default boolean canSelectTab(int id) {
            return ScrollTabDelegateDefaults.canSelectTab(this, id);
        }

        default void onTabAnimationEnd() {
            ScrollingTabDefaults.onTabAnimationEnd(this);
        }

        default boolean onTabLongClick(int position, View view) {
            return ScrollingTabDefaults.onTabLongClick(this, position, view);
        }
    }
}
