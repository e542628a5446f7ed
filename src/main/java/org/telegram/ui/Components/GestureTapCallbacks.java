/*
 * Default double-tap handler that reports every double tap as consumed by returning true.
 */
package org.telegram.ui.Components;

import android.view.MotionEvent;

public abstract class GestureTapCallbacks {
    public static boolean consumeDoubleTap(GestureDetector2.OnDoubleTapListener _this, MotionEvent motionEvent) {
        return true;
    }
}
