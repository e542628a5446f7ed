/*
 * Holds no-op defaults for PinchToZoomHelper.Callback: the texture view lookup returns null, and
 * the message attach and detach hooks do nothing.
 */
package org.telegram.ui;

import android.view.TextureView;

import org.telegram.messenger.MessageObject;

public abstract class PinchToZoomCallbacks {

    public static TextureView getTextureView(PinchToZoomHelper.Callback callback) {
        return null;
    }

    public static void onMessageAttached(PinchToZoomHelper.Callback callback, MessageObject message) {

    }

    public static void onMessageDetached(PinchToZoomHelper.Callback callback, MessageObject message) {

    }

}
