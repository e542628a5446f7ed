package org.telegram.messenger;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * Deferred task that hands the captured UI context and sticker data to runStickerInstall.
 */
public final class StickerInstallRunnable implements Runnable {
    public final MediaDataController f$0;
    /**
     * Shared by reference with the creator, so element writes made after construction reach the
     * handler.
     */
    public final boolean[] f$1;
    /**
     * The Context, fragment and layout are held strongly, so they stay reachable for as long as
     * this task is queued or referenced.
     */
    public final Context f$2;
    public final int f$3;
    public final BaseFragment f$4;
    public final FrameLayout f$5;
    public final boolean f$6;
    public final TLObject f$7;
    public final TLRPC.StickerSet f$8;
    public final TLRPC.Document f$9;
    public final int f$10;

    public StickerInstallRunnable(MediaDataController mediaDataController, boolean[] installing, Context context, int type, BaseFragment baseFragment, FrameLayout frameLayout, boolean showBulletin, TLObject tLObject, TLRPC.StickerSet stickerSet, TLRPC.Document document, int position) {
        f$0 = mediaDataController;
        f$1 = installing;
        f$2 = context;
        f$3 = type;
        f$4 = baseFragment;
        f$5 = frameLayout;
        f$6 = showBulletin;
        f$7 = tLObject;
        f$8 = stickerSet;
        f$9 = document;
        f$10 = position;
    }

    @Override
    public final void run() {
        MediaDataController.runStickerInstall(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10);
    }
}
