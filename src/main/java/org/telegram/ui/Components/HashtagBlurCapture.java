/*
 * Lets blur code read content from a HashtagActivity through the IBlur3Capture interface. capture
 * passes the canvas and target rectangle to the activity's static captureBlur together with the
 * container fixed at construction. Hash calculation goes to the shared Blur3CaptureDefaults
 * routine with this capture as receiver, so the activity takes no part in it.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.FrameLayout;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class HashtagBlurCapture implements IBlur3Capture {
    public final HashtagActivity activity;
    public final FrameLayout container;

    public HashtagBlurCapture(HashtagActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        HashtagActivity.captureBlur(activity, container, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
