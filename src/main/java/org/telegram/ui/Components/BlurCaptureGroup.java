/*
 * Treats several blur captures as one IBlur3Capture: drawing hands the whole array to
 * EmojiView.captureAll, and hashing uses the shared Blur3CaptureDefaults routine with this group
 * as the capture.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class BlurCaptureGroup implements IBlur3Capture {
    /**
     * The array is stored as given, not copied, so later edits to it show up in the next capture.
     */
    public final IBlur3Capture[] captures;

    public BlurCaptureGroup(IBlur3Capture[] iBlur3CaptureArr) {
        this.captures = iBlur3CaptureArr;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        EmojiView.captureAll(this.captures, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
