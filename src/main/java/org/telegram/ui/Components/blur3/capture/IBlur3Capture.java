/*
 * Draws the content behind a glass position into the capture canvas (position in the canvas's
 * coordinates).
 */
package org.telegram.ui.Components.blur3.capture;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface IBlur3Capture {
    void capture(Canvas canvas, RectF position);

    /** Tells hash the state of what capture would draw in position. */
    default void captureCalculateHash(IBlur3Hash hash, RectF position) {
        blurcapture.Blur3CaptureDefaults.captureCalculateHash(this, hash, position);
    }
}
