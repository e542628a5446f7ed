/*
 * Turns DeleteMessagesBottomSheet.filterMessageByPeer into a Predicate bound to one InputPeer, so
 * a message collection can be filtered against that peer. Unlike the sheet-based predicates, it
 * holds no sheet instance.
 */
package org.telegram.ui.Components;


import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

public final class DeleteMessagePeerPredicate implements Predicate {
    public final TLRPC.InputPeer peer;

    public DeleteMessagePeerPredicate(TLRPC.InputPeer inputPeer) {
        this.peer = inputPeer;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object message) {
        // Inputs that are not MessageObject fail the cast and throw ClassCastException.
        return DeleteMessagesBottomSheet.filterMessageByPeer(this.peer, (MessageObject) message);
    }
}
