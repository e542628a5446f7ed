package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Callback for a getSavedHistory request. The request object itself is carried as the last
 * captured value.
 */
public final class MessagesSavedHistoryDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final long f$1;
    public final int f$2;
    public final int f$3;
    public final int f$4;
    public final long f$5;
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
     * Held by reference, so the handler reads the request as it stands when the callback fires,
     * not as it was at construction.
     */
    public final TLRPC.TL_messages_getSavedHistory f$19;

    /**
     * Runs of same-typed ints and longs mean a swapped argument still compiles. Match the
     * handler's parameter order exactly.
     */
    public MessagesSavedHistoryDelegate(MessagesController messagesController, long j, int i, int i2, int i3, long j2, int i4, int i5, int i6, int i7, int i8, int i9, int i10, long j3, int i11, boolean z, int i12, boolean z2, boolean z3, TLRPC.TL_messages_getSavedHistory tL_messages_getSavedHistory) {
        f$0 = messagesController;
        f$1 = j;
        f$2 = i;
        f$3 = i2;
        f$4 = i3;
        f$5 = j2;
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
        f$19 = tL_messages_getSavedHistory;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The captured values come first, then the response and the error.
        MessagesController.onSavedHistoryResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, f$8, f$9, f$10, f$11, f$12, f$13, f$14, f$15, f$16, f$17, f$18, f$19, tLObject, tL_error);
    }
}
