/*
 * Bundles everything MediaDataController.runStickerInstall needs, including an Android Context, a
 * fragment and a layout, so the install step can run later as a Runnable with exactly the inputs
 * it was created with.
 */
package org.telegram.messenger;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public final class StickerInstallRunnable implements Runnable {
    public final MediaDataController mediaDataController;
    /**
     * Shared with the creator by reference; if the handler changes its elements, the creator sees
     * the change, and it stays visible after this object is discarded.
     */
    public final boolean[] installing;
    /**
     * Held as a strong reference, so the Context, fragment and layout cannot be garbage-collected
     * while this object is reachable.
     */
    public final Context context;
    public final int type;
    public final BaseFragment baseFragment;
    public final FrameLayout frameLayout;
    public final boolean showBulletin;
    public final TLObject tLObject;
    public final TLRPC.StickerSet stickerSet;
    public final TLRPC.Document document;
    public final int position;

    public StickerInstallRunnable(MediaDataController mediaDataController, boolean[] installing, Context context, int type, BaseFragment baseFragment, FrameLayout frameLayout, boolean showBulletin, TLObject tLObject, TLRPC.StickerSet stickerSet, TLRPC.Document document, int position) {
        this.mediaDataController = mediaDataController;
        this.installing = installing;
        this.context = context;
        this.type = type;
        this.baseFragment = baseFragment;
        this.frameLayout = frameLayout;
        this.showBulletin = showBulletin;
        this.tLObject = tLObject;
        this.stickerSet = stickerSet;
        this.document = document;
        this.position = position;
    }

    @Override
    public final void run() {
        MediaDataController.runStickerInstall(mediaDataController, installing, context, type, baseFragment, frameLayout, showBulletin, tLObject, stickerSet, document, position);
    }
}
