/*
 * Lets the blur pipeline draw ProfileActivity content. capture passes the stored activity, the
 * Canvas and the RectF area to ProfileActivity.captureBlur. captureCalculateHash is not
 * specialised and defers to Blur3CaptureDefaults with this object.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ProfileBlurCapture implements IBlur3Capture {
    public final ProfileActivity activity;

    public ProfileBlurCapture(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ProfileActivity.captureBlur(this.activity, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
