/*
 * Gives fallback behaviour for PinchToZoomHelper.Callback. The pinch start and end hooks do
 * nothing, and no TextureView is offered.
 */
package org.telegram.ui;

import android.view.TextureView;

import org.telegram.messenger.MessageObject;

public abstract class PinchToZoomDefaults {
    public static void onPinchStart(PinchToZoomHelper.Callback callback, MessageObject messageObject) {
    }

    public static void onPinchEnd(PinchToZoomHelper.Callback callback, MessageObject messageObject) {
    }

    public static TextureView getTextureView(PinchToZoomHelper.Callback callback) {
        // A null result means the callback has no TextureView to give.
        return null;
    }
}
