/*
 * Implements the image receiver callbacks by sending each one to a static handler. The image-set
 * event goes to TextPaintImageReceiverSpan. Bitmap and animation-ready events go to
 * ImageReceiverBridge, with this adapter passed along as the origin. The class holds no fields, so
 * every call depends only on its arguments.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;

public final class ImageReceiverDelegateAdapter implements ImageReceiver.ImageReceiverDelegate {
    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        TextPaintImageReceiverSpan.onImageSet(imageReceiver, set, thumb, memCache);
    }

    @Override
    public void didSetImageBitmap(int type, String key, Drawable drawable) {
        ImageReceiverBridge.didSetImageBitmap(this, type, key, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverBridge.onAnimationReady(this, imageReceiver);
    }
}
