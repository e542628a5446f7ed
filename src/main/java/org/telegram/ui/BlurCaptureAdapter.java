/*
 * Adapts a ChatActivity fragment view to the IBlur3Capture interface. capture passes the canvas
 * and target rectangle to the view's static captureBlur, and hash calculation is delegated to
 * Blur3CaptureDefaults.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class BlurCaptureAdapter implements IBlur3Capture {
    public final ChatActivity.ChatActivityFragmentView view;

    public BlurCaptureAdapter(ChatActivity.ChatActivityFragmentView view) {
        this.view = view;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        ChatActivity.ChatActivityFragmentView.captureBlur(this.view, canvas, rectF);
    }

    /**
     * Passes this adapter, not the wrapped view, so the shared default computes the hash against
     * this capture object.
     */
    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
