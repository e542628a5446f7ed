/*
 * Supplies inert answers for MainTabsActivity.TabFragmentDelegate. A touch event is never reported
 * as handled, no glass source or overlay render node is given, and pausing a tab does nothing.
 */
package org.telegram.ui;

import android.view.MotionEvent;

import org.telegram.utils.glass.source.GlassSourceRenderNode;

public abstract class TabFragmentDelegateHelper {
    public static boolean onTabTouchEvent(MainTabsActivity.TabFragmentDelegate tabFragmentDelegate, MotionEvent motionEvent, boolean intercept) {
        // Returns false whatever the event or flag is.
        return false;
    }

    public static GlassSourceRenderNode getGlassSource(MainTabsActivity.TabFragmentDelegate tabFragmentDelegate) {
        return null;
    }

    public static GlassSourceRenderNode getGlassOverlay(MainTabsActivity.TabFragmentDelegate tabFragmentDelegate) {
        return null;
    }

    public static void onTabPaused(MainTabsActivity.TabFragmentDelegate tabFragmentDelegate) {
    }
}
