/*
 * Lets blur code read content from a ShareAlert through the IBlur3Capture interface. capture
 * passes the canvas and target rectangle to the alert's static captureBlur, with no separate
 * container. Hash calculation goes to Blur3CaptureDefaults with this capture as receiver.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ShareAlertBlurCapture implements IBlur3Capture {
    public final ShareAlert shareAlert;

    public ShareAlertBlurCapture(ShareAlert shareAlert) {
        this.shareAlert = shareAlert;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ShareAlert.captureBlur(shareAlert, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
