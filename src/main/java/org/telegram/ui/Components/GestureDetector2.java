package org.telegram.ui.Components;

import android.view.MotionEvent;

/**
 * The messenger's gesture detector. Only its double-tap listener contract is here: the detector
 * is not built yet, and the listener's default answer comes from GestureTapCallbacks.
 */
public class GestureDetector2 {

    public interface OnDoubleTapListener {
        /** Whether a double tap at this event is taken (and not passed on as two single taps). */
        default boolean consumeDoubleTap(MotionEvent e) {
            return GestureTapCallbacks.consumeDoubleTap(this, e);
        }
    }
}
