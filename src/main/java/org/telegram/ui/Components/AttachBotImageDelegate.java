/*
 * A stateless image receiver delegate. didSetImage goes to
 * ChatAttachAlert.AttachBotButton.onIconImageSet, and the other two callbacks go to
 * ImageReceiverNotifiers with this delegate passed along.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

public final class AttachBotImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public AttachBotImageDelegate() {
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
        // This is the only callback with behaviour specific to this class. The receiver and its
        // three flags are passed through unchanged.
        ChatAttachAlert.AttachBotButton.onIconImageSet(imageReceiver, set, thumb, memCache);
    }
}
