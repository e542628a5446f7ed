/*
 * Defers a streaming file load so it runs whenever this Runnable is executed. The constructor
 * captures the loader, an operations array, the document and image location, a parent object,
 * offset, stream, request id, preload flag, cache type, priority and a CountDownLatch. run
 * forwards all of them to FileLoader.loadStreamOnQueue.
 */
package org.telegram.messenger;

import java.util.concurrent.CountDownLatch;

import org.telegram.tgnet.TLRPC;

public final class FileLoadRunnable implements Runnable {
    public final FileLoader loader;
    /**
     * Because this is an array, its elements can be written after construction while the field
     * stays final, and the handler receives this same array.
     */
    public final FileLoadOperation[] operations;
    public final TLRPC.Document document;
    public final ImageLocation location;
    public final Object parentObject;
    public final int offset;
    public final FileLoadOperationStream stream;
    public final long requestId;
    public final boolean preload;
    public final int cacheType;
    public final int priority;
    /**
     * A CountDownLatch lets a waiting thread block until it is counted down. This class never
     * touches it and only passes it on.
     */
    public final CountDownLatch latch;

    public FileLoadRunnable(FileLoader loader, FileLoadOperation[] operations, TLRPC.Document document, ImageLocation location, Object parentObject, int offset, FileLoadOperationStream stream, long requestId, boolean preload, int cacheType, int priority, CountDownLatch latch) {
        this.loader = loader;
        this.operations = operations;
        this.document = document;
        this.location = location;
        this.parentObject = parentObject;
        this.offset = offset;
        this.stream = stream;
        this.requestId = requestId;
        this.preload = preload;
        this.cacheType = cacheType;
        this.priority = priority;
        this.latch = latch;
    }

    @Override
    public final void run() {
        FileLoader.loadStreamOnQueue(this.loader, this.operations, this.document, this.location, this.parentObject, this.offset, this.stream, this.requestId, this.preload, this.cacheType, this.priority, this.latch);
    }
}
