/*
 * Routes image-receiver callbacks for the music player service. didSetImage goes to
 * MusicPlayerService.onImageSet with the held service, while the bitmap and animation-ready
 * callbacks go to ImageReceiverNotifiers with this delegate as the first argument.
 */
package org.telegram.messenger;

import android.graphics.drawable.Drawable;

public final class MusicPlayerImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final MusicPlayerService musicService;

    public MusicPlayerImageDelegate(MusicPlayerService musicService) {
        this.musicService = musicService;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        MusicPlayerService.onImageSet(musicService, imageReceiver, set, thumb, memCache);
    }

    /**
     * Maps to notifyImageDrawn, while onAnimationReady below maps to notifyImageSet.
     */
    @Override
    public void didSetImageBitmap(int i, String str, Drawable drawable) {
        ImageReceiverNotifiers.notifyImageDrawn(this, i, str, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverNotifiers.notifyImageSet(this, imageReceiver);
    }
}
