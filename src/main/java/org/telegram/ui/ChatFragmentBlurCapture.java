/*
 * Supplies blur source content from a ChannelAdminLogActivity.ChatActivityFragmentView. capture
 * draws the view's list into the given canvas for the given rectangle through drawList, and hash
 * calculation goes to Blur3CaptureDefaults.captureCalculateHash with this capture.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ChatFragmentBlurCapture implements IBlur3Capture {
    public final ChannelAdminLogActivity.ChatActivityFragmentView view;

    public ChatFragmentBlurCapture(ChannelAdminLogActivity.ChatActivityFragmentView view) {
        this.view = view;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        // The canvas and RectF are passed through as they are; this class does no clipping or
        // translation of its own.
        this.view.drawList(canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
