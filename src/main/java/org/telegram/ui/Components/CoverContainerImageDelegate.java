/*
 * Passes image results for one cover slot to AudioPlayerAlert.CoverContainer, tagging each
 * didSetImage call with the slot index given at construction so the handler receives which index
 * the image belongs to. Bitmap-set and animation-ready events go to ImageReceiverNotifiers
 * instead.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

// ImageReceiverDelegate expressed as a lambda.
public final class CoverContainerImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final AudioPlayerAlert.CoverContainer container;
    /**
     * Fixed at construction and passed unchanged as the second argument of handleImageSet.
     */
    public final int index; // index

    public CoverContainerImageDelegate(AudioPlayerAlert.CoverContainer container, int index) {
        this.container = container;
        this.index = index;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        AudioPlayerAlert.CoverContainer.handleImageSet(container, index, imageReceiver, set, thumb, memCache);
    }

    @Override
    public void didSetImageBitmap(int type, String key, Drawable drawable) {
        ImageReceiverNotifiers.notifyImageDrawn(this, type, key, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverNotifiers.notifyImageSet(this, imageReceiver);
    }
}
