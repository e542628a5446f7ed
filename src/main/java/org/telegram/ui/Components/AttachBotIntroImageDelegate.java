/*
 * Forwards image load results from an ImageReceiver to the AttachBotIntroTopView it was built
 * with, passing the set, thumbnail and memory-cache flags through to handleImageSet. Bitmap-set
 * and animation-ready callbacks go to ImageReceiverNotifiers with this delegate as the first
 * argument.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;

// ImageReceiverDelegate expressed as a lambda.
public final class AttachBotIntroImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final AttachBotIntroTopView view;

    public AttachBotIntroImageDelegate(AttachBotIntroTopView view) {
        this.view = view;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        AttachBotIntroTopView.handleImageSet(view, imageReceiver, set, thumb, memCache);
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
