/*
 * Passes each completed image set from an ImageReceiver to the captured BackupImageView through
 * its static handleImageSet, keeping the receiver and its set, thumbnail and memory-cache flags.
 * Bitmap-set and animation-ready events go to ImageReceiverNotifiers, with this delegate passed
 * in.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

// ImageReceiverDelegate expressed as a lambda.
public final class BackupImageViewDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final BackupImageView view;

    public BackupImageViewDelegate(BackupImageView view) {
        this.view = view;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        BackupImageView.handleImageSet(view, imageReceiver, set, thumb, memCache);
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
