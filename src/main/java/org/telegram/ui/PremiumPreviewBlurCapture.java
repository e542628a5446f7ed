/*
 * Lets a blur pipeline draw PremiumPreviewFragment content: capture passes the target Canvas and
 * bounds to the static PremiumPreviewFragment.captureBlur. Hash calculation for the capture falls
 * back to Blur3CaptureDefaults.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class PremiumPreviewBlurCapture implements IBlur3Capture {
    public final PremiumPreviewFragment fragment;

    public PremiumPreviewBlurCapture(PremiumPreviewFragment premiumPreviewFragment) {
        this.fragment = premiumPreviewFragment;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        // The Canvas and rectangle are passed on as received.
        PremiumPreviewFragment.captureBlur(this.fragment, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
