/*
 * Holds the parameters of one media request and, when the network layer calls back, hands them
 * together with the response and error to MediaDataController.onMediaResponse. All state is fixed
 * at construction, so each request needs its own instance.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class MediaRequestDelegate implements RequestDelegate {
    public final MediaDataController mediaDataController;
    public final long dialogId;
    public final int count;
    public final int max_id;
    public final int min_id;
    public final int type;
    public final long topicId;
    public final int classGuid;
    public final boolean isChannel;
    public final int requestIndex;

    public MediaRequestDelegate(MediaDataController mediaDataController, long dialogId, int count, int max_id, int min_id, int type, long topicId, int classGuid, boolean isChannel, int requestIndex) {
        this.mediaDataController = mediaDataController;
        this.dialogId = dialogId;
        this.count = count;
        this.max_id = max_id;
        this.min_id = min_id;
        this.type = type;
        this.topicId = topicId;
        this.classGuid = classGuid;
        this.isChannel = isChannel;
        this.requestIndex = requestIndex;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Arguments must stay in the order onMediaResponse declares; several are ints, so a
        // swapped pair such as max_id and min_id still compiles but mixes up values.
        MediaDataController.onMediaResponse(mediaDataController, dialogId, count, max_id, min_id, type, topicId, classGuid, isChannel, requestIndex, response, error);
    }
}
