/*
 * Adapts a single View to the blur capture interface. capture draws that view into the given
 * canvas over the given rectangle through ProfileActivity.captureViewForBlur. Hash calculation
 * falls back to Blur3CaptureDefaults, which is passed this object.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ViewBlurCapture implements IBlur3Capture {
    /**
     * Fixed at construction, so every capture draws this same view.
     */
    public final View view;

    public ViewBlurCapture(View view) {
        this.view = view;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ProfileActivity.captureViewForBlur(this.view, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
