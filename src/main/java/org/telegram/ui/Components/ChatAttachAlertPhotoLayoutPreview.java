package org.telegram.ui.Components;

import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MediaController;

/**
 * The attach menu's preview of the photos picked, grouped as they will be sent. Only its media
 * cell's image callback (MediaCellImageDelegate) is written yet; nothing opens the preview.
 */
public class ChatAttachAlertPhotoLayoutPreview {

    public static class PreviewGroupsView {

        public static class PreviewGroupCell {

            /** One photo of a group. */
            public static class MediaCell {

                /**
                 * The cell's image was set: a photo whose size is not known yet (0) takes the
                 * image's, which the group lays its cells out by, and the image draws again.
                 */
                public static void onImageSet(MediaCell cell, MediaController.PhotoEntry photoEntry, ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
                    if (set && imageReceiver.getBitmap() != null && (photoEntry.width == 0 || photoEntry.height == 0)) {
                        photoEntry.width = imageReceiver.getBitmap().getWidth();
                        photoEntry.height = imageReceiver.getBitmap().getHeight();
                    }
                    imageReceiver.invalidate();
                }
            }
        }
    }
}
