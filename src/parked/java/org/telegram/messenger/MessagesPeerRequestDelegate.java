/*
 * Stores eight values at construction and passes them in the same order, followed by the response
 * and error, to MessagesController.onPeerResponse when the request completes.
 */
package org.telegram.messenger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class MessagesPeerRequestDelegate implements RequestDelegate {
    public final MessagesController f$0;
    public final long f$1;
    public final long f$2;
    public final int f$3;
    public final int f$4;
    public final boolean f$5;
    public final TLRPC.InputPeer f$6;
    public final boolean f$7;

    /**
     * Each f$ index matches its position in the handler call, so the fields line up one-to-one
     * with onPeerResponse's leading parameters.
     */
    public MessagesPeerRequestDelegate(MessagesController messagesController, long j, long j2, int i, int i2, boolean z, TLRPC.InputPeer inputPeer, boolean z2) {
        f$0 = messagesController;
        f$1 = j;
        f$2 = j2;
        f$3 = i;
        f$4 = i2;
        f$5 = z;
        f$6 = inputPeer;
        f$7 = z2;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        MessagesController.onPeerResponse(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7, tLObject, tL_error);
    }
}
