/*
 * Connects an ImageReceiver to one media cell in the attach preview groups for a single photo
 * entry. When an image is set, MediaCell.onImageSet receives the cell, the entry, the receiver and
 * its set, thumb and memory-cache flags. Bitmap and animation-ready events go to
 * ImageReceiverNotifiers instead.
 */
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.ImageReceiverNotifiers;
import org.telegram.messenger.MediaController;

public final class MediaCellImageDelegate implements ImageReceiver.ImageReceiverDelegate {
    public final ChatAttachAlertPhotoLayoutPreview.PreviewGroupsView.PreviewGroupCell.MediaCell cell;
    /**
     * Fixed at construction and kept with the cell, so each image callback names the photo this
     * delegate was built for.
     */
    public final MediaController.PhotoEntry photoEntry;

    public MediaCellImageDelegate(ChatAttachAlertPhotoLayoutPreview.PreviewGroupsView.PreviewGroupCell.MediaCell mediaCell, MediaController.PhotoEntry photoEntry) {
        this.cell = mediaCell;
        this.photoEntry = photoEntry;
    }

    @Override
    public final void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
        ChatAttachAlertPhotoLayoutPreview.PreviewGroupsView.PreviewGroupCell.MediaCell.onImageSet(this.cell, this.photoEntry, imageReceiver, set, thumb, memCache);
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
