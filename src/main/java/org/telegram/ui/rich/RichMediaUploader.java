package org.telegram.ui.rich;

import org.telegram.tgnet.TLRPC;

/**
 * The rich-text editor's uploader of photos and documents. Only its listener contract is here: the
 * editor is not built yet, and the listener's default answers come from MediaUploadCallbacks.
 */
public class RichMediaUploader {

    public interface Listener {
        default void notifyStatus(int status, int requestId) {
            MediaUploadCallbacks.notifyStatus(this, status, requestId);
        }

        default void notifyDocumentUploaded(TLRPC.Document document) {
            MediaUploadCallbacks.notifyDocumentUploaded(this, document);
        }

        default void notifyPhotoUploaded(TLRPC.Photo photo) {
            MediaUploadCallbacks.notifyPhotoUploaded(this, photo);
        }

        default void notifyThumbnailUploaded(TLRPC.Document thumbnail) {
            MediaUploadCallbacks.notifyThumbnailUploaded(this, thumbnail);
        }

        default void notifyFinished() {
            MediaUploadCallbacks.notifyFinished(this);
        }

        default void notifyProgress(float progress) {
            MediaUploadCallbacks.notifyProgress(this, progress);
        }
    }
}
