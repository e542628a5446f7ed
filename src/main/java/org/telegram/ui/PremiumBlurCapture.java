/*
 * Lets the blur pipeline draw PremiumPreviewFragment content. capture passes the stored fragment,
 * the target Canvas and the RectF area to PremiumPreviewFragment.captureBlur. Hash calculation is
 * not specialised and goes to Blur3CaptureDefaults with this object.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class PremiumBlurCapture implements IBlur3Capture {
    public final PremiumPreviewFragment fragment;

    public PremiumBlurCapture(PremiumPreviewFragment premiumPreviewFragment) {
        this.fragment = premiumPreviewFragment;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        PremiumPreviewFragment.captureBlur(this.fragment, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
