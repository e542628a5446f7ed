/*
 * Defers one call to MediaController.processDraftVoice. The constructor captures its five
 * arguments in final fields, and each run passes them back in the same order.
 */
package org.telegram.messenger;

import java.io.File;

import org.telegram.tgnet.TLRPC;

public final class DraftVoiceTask implements Runnable {
    public final MediaController mediaController;
    public final File cacheFile;
    public final TLRPC.TL_document document;
    /**
     * Kept as the caller's array reference, so bytes changed after construction are what run
     * forwards.
     */
    public final byte[] audioData;
    public final MediaDataController.DraftVoice draftVoice;

    public DraftVoiceTask(MediaController mediaController, File cacheFile, TLRPC.TL_document document, byte[] audioData, MediaDataController.DraftVoice draftVoice) {
        this.mediaController = mediaController;
        this.cacheFile = cacheFile;
        this.document = document;
        this.audioData = audioData;
        this.draftVoice = draftVoice;
    }

    @Override
    public void run() {
        MediaController.processDraftVoice(mediaController, cacheFile, document, audioData, draftVoice);
    }
}
