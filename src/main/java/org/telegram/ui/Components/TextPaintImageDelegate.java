/*
 * A stateless image receiver delegate for text spans. didSetImage goes to
 * TextPaintImageReceiverSpan.onImageSet, and the other callbacks go to ImageReceiverNotifiers with
 * this delegate passed along.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

public final class TextPaintImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public TextPaintImageDelegate() {
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverNotifiers.notifyImageSet(this, imageReceiver);
    }

    @Override
    public void didSetImageBitmap(int type, String key, Drawable drawable) {
        ImageReceiverNotifiers.notifyImageDrawn(this, type, key, drawable);
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        // This is the only callback with span-specific behaviour. The receiver and its three flags
        // are passed on unchanged.
        TextPaintImageReceiverSpan.onImageSet(imageReceiver, set, thumb, memCache);
    }
}
