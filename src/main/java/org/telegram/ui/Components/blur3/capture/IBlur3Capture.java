/*
 * Draws the content behind a glass position into the capture canvas (position in the canvas's
 * coordinates).
 */
package org.telegram.ui.Components.blur3.capture;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface IBlur3Capture {
    void capture(Canvas canvas, RectF position);
}
