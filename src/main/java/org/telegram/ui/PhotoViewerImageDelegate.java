/*
 * Forwards image receiver callbacks for PhotoViewer. didSetImage goes to PhotoViewer.onImageSet
 * with the held viewer, the receiver and the three flags in their original order. The bitmap-set
 * and animation-ready callbacks go to ImageReceiverBridge, which receives this delegate.
 */
package org.telegram.ui;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverBridge;

public final class PhotoViewerImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final PhotoViewer viewer;

    public PhotoViewerImageDelegate(PhotoViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        PhotoViewer.onImageSet(this.viewer, imageReceiver, set, thumb, memCache);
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
