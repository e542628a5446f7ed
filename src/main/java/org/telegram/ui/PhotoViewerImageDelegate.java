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
    public final void didSetImage(ImageReceiver imageReceiver, boolean z, boolean z2, boolean z3) {
        PhotoViewer.onImageSet(this.viewer, imageReceiver, z, z2, z3);
    }

    @Override
    public void didSetImageBitmap(int i, String str, Drawable drawable) {
        ImageReceiverBridge.didSetImageBitmap(this, i, str, drawable);
    }

    @Override
    public void onAnimationReady(ImageReceiver imageReceiver) {
        ImageReceiverBridge.onAnimationReady(this, imageReceiver);
    }
}
