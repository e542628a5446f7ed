/*
 * The shared bodies of ImageReceiver.ImageReceiverDelegate's optional callbacks, for delegates
 * that spell them out: a delegate that does not care about the bitmap or the animation being
 * ready passes the call here, and, like the interface's own defaults, nothing further happens.
 */
package org.telegram.messenger;

import android.graphics.drawable.Drawable;

public final class ImageReceiverBridge {

    private ImageReceiverBridge() {
    }

    public static void didSetImageBitmap(ImageReceiver.ImageReceiverDelegate delegate, int type, String key, Drawable drawable) {
        // the delegate takes no action on a new bitmap
    }

    public static void onAnimationReady(ImageReceiver.ImageReceiverDelegate delegate, ImageReceiver imageReceiver) {
        // the delegate takes no action when an animation is ready
    }
}
