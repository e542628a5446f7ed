/*
 * Captures blur content for ProfileActivity through a second IBlur3Capture. capture passes the
 * activity, that inner capture, the Canvas and the RectF to ProfileActivity.captureBlurChained.
 * Hash calculation bypasses both and goes to Blur3CaptureDefaults with this object.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ProfileBlurChainCapture implements IBlur3Capture {
    public final ProfileActivity activity;
    /**
     * Supplied by the constructor and never replaced. It reaches the activity only through
     * captureBlurChained, not through the hash path.
     */
    public final IBlur3Capture blurCapture;

    public ProfileBlurChainCapture(ProfileActivity profileActivity, IBlur3Capture iBlur3Capture) {
        this.activity = profileActivity;
        this.blurCapture = iBlur3Capture;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ProfileActivity.captureBlurChained(this.activity, this.blurCapture, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
