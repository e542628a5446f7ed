package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * Deferred task that runs MediaDataController.runStickerSetLoad with values fixed when the task
 * was created.
 */
public final class StickerSetLoadRunnable implements Runnable {
    public final MediaDataController f$0;
    /**
     * The array is shared by reference, so a flag set elsewhere after construction is seen when
     * this runs.
     */
    public final boolean[] f$1;
    public final TLRPC.StickerSet f$2;
    public final int f$3;
    public final int f$4;
    public final TLRPC.TL_messages_stickerSet f$5;
    public final Runnable f$6;

    public StickerSetLoadRunnable(MediaDataController mediaDataController, boolean[] installing, TLRPC.StickerSet stickerSet, int type, int position, TLRPC.TL_messages_stickerSet tL_messages_stickerSet, Runnable runnable) {
        f$0 = mediaDataController;
        f$1 = installing;
        f$2 = stickerSet;
        f$3 = type;
        f$4 = position;
        f$5 = tL_messages_stickerSet;
        f$6 = runnable;
    }

    @Override
    public final void run() {
        MediaDataController.runStickerSetLoad(f$0, f$1, f$2, f$3, f$4, f$5, f$6);
    }
}
