/*
 * Stateless image receiver delegate that sends didSetImage to PaintingOverlay's static onImageSet,
 * together with the receiver and its draw, set and thumb flags. The animation-ready and bitmap
 * callbacks go to ImageReceiverBridge with this delegate as receiver, so a single instance can
 * serve any number of receivers.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;

public final class PaintingImageReceiverDelegate implements ImageReceiver.ImageReceiverDelegate {
    public PaintingImageReceiverDelegate() {
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverBridge.onAnimationReady(this, imageReceiver);
    }

    @Override
    public void didSetImageBitmap(int what, String type, Drawable drawable) {
        ImageReceiverBridge.didSetImageBitmap(this, what, type, drawable);
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean draw, boolean set, boolean thumb) {
        PaintingOverlay.onImageSet(imageReceiver, draw, set, thumb);
    }
}
