package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Holds the full set of values for one messages request and forwards them to
 * onBulkMessagesResponse.
 */
public final class MessagesBulkRequestDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final long f$1;
    public final long f$2;
    public final int f$3;
    public final int f$4;
    public final int f$5;
    public final int f$6;
    public final int f$7;
    public final int f$8;
    public final int f$9;
    public final int f$10;
    public final int f$11;
    public final int f$12;
    public final long f$13;
    public final int f$14;
    public final boolean f$15;
    public final int f$16;
    public final boolean f$17;
    public final boolean f$18;

    /**
     * Long runs of same-typed ints still compile when two of them are swapped, so keep this order
     * identical to the handler's.
     */
    public MessagesBulkRequestDelegate(MessagesController messagesController, long j, long j2, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, long j3, int i11, boolean z, int i12, boolean z2, boolean z3) {
        f$0 = messagesController;
        f$1 = j;
        f$2 = j2;
        f$3 = i;
        f$4 = i2;
        f$5 = i3;
        f$6 = i4;
        f$7 = i5;
        f$8 = i6;
        f$9 = i7;
        f$10 = i8;
        f$11 = i9;
        f$12 = i10;
        f$13 = j3;
        f$14 = i11;
        f$15 = z;
        f$16 = i12;
        f$17 = z2;
        f$18 = z3;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The response and the error are appended after the eighteen captured values.
        MessagesController.onBulkMessagesResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10, f$11, f$12, f$13, f$14, f$15, f$16, f$17, f$18, tLObject, tL_error);
    }
}
