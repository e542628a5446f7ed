/*
 * Carries a list, an index, a LongSparseArray, a sticker set, a TL_messages_allStickers object and
 * a type, and forwards them with the response and error to
 * MediaDataController.onStickerSetResponse.
 */
package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class StickerSetRequestDelegate implements RequestDelegate {
    public final MediaDataController mediaDataController;
    /**
     * The raw ArrayList and LongSparseArray are stored by reference, so delegates built over the
     * same collections all write into one place; element types are not checked at compile time.
     */
    public final ArrayList arrayList;
    public final int index;
    public final LongSparseArray longSparseArray;
    public final TLRPC.StickerSet stickerSet;
    public final TLRPC.TL_messages_allStickers tL_messages_allStickers;
    public final int type;

    public StickerSetRequestDelegate(MediaDataController mediaDataController, ArrayList arrayList, int index, LongSparseArray longSparseArray, TLRPC.StickerSet stickerSet, TLRPC.TL_messages_allStickers tL_messages_allStickers, int type) {
        this.mediaDataController = mediaDataController;
        this.arrayList = arrayList;
        this.index = index;
        this.longSparseArray = longSparseArray;
        this.stickerSet = stickerSet;
        this.tL_messages_allStickers = tL_messages_allStickers;
        this.type = type;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        MediaDataController.onStickerSetResponse(mediaDataController, arrayList, index, longSparseArray, stickerSet, tL_messages_allStickers, type, response, error);
    }
}
