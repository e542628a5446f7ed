/*
 * Static fallbacks for a tab fragment delegate: a touch is reported as not handled,
 * getTabBlurSource supplies null, and releasing a blur source does nothing.
 */
package org.telegram.ui;

import android.view.MotionEvent;

import org.telegram.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode;

public abstract class MainTabsDelegateHelper {

    public static boolean handleTabTouch(MainTabsActivity.TabFragmentDelegate delegate, MotionEvent event, boolean z) {
        return false;
    }

    public static BlurredBackgroundSourceRenderNode getTabBlurSource(MainTabsActivity.TabFragmentDelegate delegate) {
        return null;
    }

    public static void releaseTabBlurSource(MainTabsActivity.TabFragmentDelegate delegate) {
    }
}
