/*
 * Supplies ChatAttachAlert content to the blur capture system. capture draws the alert's content
 * into the given canvas within rectF by calling ChatAttachAlert.captureBlurredContent. Hash
 * computation is passed to Blur3CaptureDefaults.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ChatAttachAlertBlurCapture implements IBlur3Capture {
    public final ChatAttachAlert alert;

    public ChatAttachAlertBlurCapture(ChatAttachAlert chatAttachAlert) {
        this.alert = chatAttachAlert;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ChatAttachAlert.captureBlurredContent(this.alert, canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash hash, RectF rectF) {
        // Uses the shared default hash step, with this capture passed as the source.
        Blur3CaptureDefaults.captureCalculateHash(this, hash, rectF);
    }
}
