/*
 * Lets a select-audio alert act as a blur capture source. Drawing into the blur canvas is
 * forwarded to the alert's static draw routine for the given rectangle. Hash calculation is
 * forwarded to shared defaults, with this capture object passed in.
 */
package org.telegram.ui.Stories.recorder;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class SelectAudioBlurCapture implements IBlur3Capture {
    public final SelectAudioAlert audioAlert;

    public SelectAudioBlurCapture(SelectAudioAlert audioAlert) {
        this.audioAlert = audioAlert;
    }

    @Override
    public final void capture(Canvas canvas, RectF f) {
        SelectAudioAlert.drawBlurCapture(audioAlert, canvas, f);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash hash, RectF f) {
        Blur3CaptureDefaults.captureCalculateHash(this, hash, f);
    }
}
