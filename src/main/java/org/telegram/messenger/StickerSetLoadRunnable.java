/*
 * Defers MediaDataController.runStickerSetLoad with a sticker set, its TL_messages_stickerSet, a
 * type and a position, plus a follow-up Runnable that is handed to the handler rather than run
 * here.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public final class StickerSetLoadRunnable implements Runnable {
    public final MediaDataController mediaDataController;
    /**
     * The array is shared by reference, so element changes made by the handler are visible to
     * whoever built this object.
     */
    public final boolean[] installing;
    public final TLRPC.StickerSet stickerSet;
    public final int type;
    public final int position;
    public final TLRPC.TL_messages_stickerSet tL_messages_stickerSet;
    public final Runnable runnable;

    public StickerSetLoadRunnable(MediaDataController mediaDataController, boolean[] installing, TLRPC.StickerSet stickerSet, int type, int position, TLRPC.TL_messages_stickerSet tL_messages_stickerSet, Runnable runnable) {
        this.mediaDataController = mediaDataController;
        this.installing = installing;
        this.stickerSet = stickerSet;
        this.type = type;
        this.position = position;
        this.tL_messages_stickerSet = tL_messages_stickerSet;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        MediaDataController.runStickerSetLoad(mediaDataController, installing, stickerSet, type, position, tL_messages_stickerSet, runnable);
    }
}
