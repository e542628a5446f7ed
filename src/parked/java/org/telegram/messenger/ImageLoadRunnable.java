/*
 * Defers creation of an image load operation. The constructor captures nineteen values: the
 * loader, image type, key, url and cache type; the receiver, guid, filter, tag, file size and
 * thumb index; and the location, thumb flag, parent object, quality index and document, cache-only
 * and autoplay flags, and extension. run passes them in the same order to
 * ImageLoader.createLoadOperation.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public final class ImageLoadRunnable implements Runnable {
    public final ImageLoader loader;
    public final int imageType;
    public final String key;
    public final String url;
    public final int cacheType;
    /**
     * This is a strong reference, so the receiver stays reachable for as long as this Runnable is.
     */
    public final ImageReceiver imageReceiver;
    public final int guid;
    public final String filter;
    public final int tag;
    public final long fileSize;
    public final int thumbIndex;
    public final ImageLocation imageLocation;
    public final boolean thumb;
    public final Object parentObject;
    public final int qualityIndex;
    public final TLRPC.Document qualityDocument;
    public final boolean onlyCache;
    public final boolean autoplay;
    public final String ext;

    public ImageLoadRunnable(ImageLoader loader, int imageType, String key, String url, int cacheType, ImageReceiver imageReceiver, int guid, String filter, int tag, long fileSize, int thumbIndex, ImageLocation imageLocation, boolean thumb, Object parentObject, int qualityIndex, TLRPC.Document qualityDocument, boolean onlyCache, boolean autoplay, String ext) {
        this.loader = loader;
        this.imageType = imageType;
        this.key = key;
        this.url = url;
        this.cacheType = cacheType;
        this.imageReceiver = imageReceiver;
        this.guid = guid;
        this.filter = filter;
        this.tag = tag;
        this.fileSize = fileSize;
        this.thumbIndex = thumbIndex;
        this.imageLocation = imageLocation;
        this.thumb = thumb;
        this.parentObject = parentObject;
        this.qualityIndex = qualityIndex;
        this.qualityDocument = qualityDocument;
        this.onlyCache = onlyCache;
        this.autoplay = autoplay;
        this.ext = ext;
    }

    @Override
    public final void run() {
        // Nothing is validated here: null key, url, filter or ext values reach createLoadOperation
        // as they are.
        ImageLoader.createLoadOperation(this.loader, this.imageType, this.key, this.url, this.cacheType, this.imageReceiver, this.guid, this.filter, this.tag, this.fileSize, this.thumbIndex, this.imageLocation, this.thumb, this.parentObject, this.qualityIndex, this.qualityDocument, this.onlyCache, this.autoplay, this.ext);
    }
}
