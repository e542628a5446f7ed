/*
 * Every static method here accepts the listener plus at most one event payload and discards both
 * without side effects. The payload can be a status with its request id, an uploaded document,
 * photo or thumbnail, or a progress fraction.
 */
package org.telegram.ui.rich;

import org.telegram.tgnet.TLRPC;

/**
 * No-op default implementations for {@link RichMediaUploader.Listener}.
 */
public abstract class MediaUploadCallbacks {

    public static void notifyStatus(RichMediaUploader.Listener listener, int status, int requestId) {
    }

    public static void notifyDocumentUploaded(RichMediaUploader.Listener listener, TLRPC.Document document) {
    }

    public static void notifyPhotoUploaded(RichMediaUploader.Listener listener, TLRPC.Photo photo) {
    }

    public static void notifyThumbnailUploaded(RichMediaUploader.Listener listener, TLRPC.Document thumbnail) {
    }

    public static void notifyFinished(RichMediaUploader.Listener listener) {
    }

    /**
     * The progress value is not range-checked, so any float is accepted and dropped.
     */
    public static void notifyProgress(RichMediaUploader.Listener listener, float progress) {
    }
}
