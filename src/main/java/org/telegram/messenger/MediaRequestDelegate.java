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

    public MediaRequestDelegate(MediaDataController mediaDataController, long j, int i2, int i3, int i4, int i5, long j2, int i6, boolean z, int i7) {
        f$0 = mediaDataController;
        f$1 = j;
        f$2 = i2;
        f$3 = i3;
        f$4 = i4;
        f$5 = i5;
        f$6 = j2;
        f$7 = i6;
        f$8 = z;
        f$9 = i7;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // Arguments follow field order. A new field means changing the constructor, this call and
        // the handler together.
        MediaDataController.onMediaResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, tLObject, tL_error);
    }
}
