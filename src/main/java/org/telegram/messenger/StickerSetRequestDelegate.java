package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Carries the sticker-set request context into onStickerSetResponse once the server answers or
 * fails.
 */
public final class StickerSetRequestDelegate implements RequestDelegate {
    public final MediaDataController f$0;
    /**
     * The list and the sparse array are stored by reference. Changes made to them before the
     * callback runs are visible to the handler.
     */
    public final ArrayList f$1;
    public final int f$2;
    public final LongSparseArray f$3;
    public final TLRPC.StickerSet f$4;
    public final TLRPC.TL_messages_allStickers f$5;
    public final int f$6;

    public StickerSetRequestDelegate(MediaDataController mediaDataController, ArrayList arrayList, int index, LongSparseArray longSparseArray, TLRPC.StickerSet stickerSet, TLRPC.TL_messages_allStickers tL_messages_allStickers, int type) {
        f$0 = mediaDataController;
        f$1 = arrayList;
        f$2 = index;
        f$3 = longSparseArray;
        f$4 = stickerSet;
        f$5 = tL_messages_allStickers;
        f$6 = type;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        MediaDataController.onStickerSetResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, response, error);
    }
}
