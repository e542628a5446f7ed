package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Fixes the request's context values at construction and passes them unchanged to onMediaResponse
 * when the network call completes or fails.
 */
public final class MediaRequestDelegate implements RequestDelegate {
    public final MediaDataController f$0;
    public final long f$1;
    public final int f$2;
    public final int f$3;
    public final int f$4;
    public final int f$5;
    public final long f$6;
    public final int f$7;
    public final boolean f$8;
    public final int f$9;

    public MediaRequestDelegate(MediaDataController mediaDataController, long dialogId, int count, int max_id, int min_id, int type, long topicId, int classGuid, boolean isChannel, int requestIndex) {
        f$0 = mediaDataController;
        f$1 = dialogId;
        f$2 = count;
        f$3 = max_id;
        f$4 = min_id;
        f$5 = type;
        f$6 = topicId;
        f$7 = classGuid;
        f$8 = isChannel;
        f$9 = requestIndex;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Arguments follow field order. A new field means changing the constructor, this call and
        // the handler together.
        MediaDataController.onMediaResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, response, error);
    }
}
