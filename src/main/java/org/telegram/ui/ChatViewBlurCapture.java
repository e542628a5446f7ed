/*
 * Supplies blur source content from a ChatActivity.ChatActivityFragmentView. capture draws the
 * view's list into the given canvas and rectangle through drawList, and hash calculation goes to
 * Blur3CaptureDefaults.captureCalculateHash with this capture.
 */
package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import blurcapture.Blur3CaptureDefaults;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public final class ChatViewBlurCapture implements IBlur3Capture {
    /**
     * The view whose list is drawn on every capture; it is fixed for the life of this object.
     */
    public final ChatActivity.ChatActivityFragmentView view;

    public ChatViewBlurCapture(ChatActivity.ChatActivityFragmentView view) {
        this.view = view;
    }

    @Override
    public final void capture(Canvas canvas, RectF rectF) {
        this.view.drawList(canvas, rectF);
    }

    @Override
    public void captureCalculateHash(IBlur3Hash iBlur3Hash, RectF rectF) {
        Blur3CaptureDefaults.captureCalculateHash(this, iBlur3Hash, rectF);
    }
}
