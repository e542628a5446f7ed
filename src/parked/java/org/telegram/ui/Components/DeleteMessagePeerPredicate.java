package org.telegram.ui.Components;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

/**
 * Tests each message against the captured InputPeer via filterMessageByPeer; composition methods
 * delegate to Predicate$_CC defaults.
 */
public final class DeleteMessagePeerPredicate implements Predicate {
    public final TLRPC.InputPeer peer;

    public DeleteMessagePeerPredicate(TLRPC.InputPeer inputPeer) {
        this.peer = inputPeer;
    }

    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast requires MessageObject elements; others throw ClassCastException.
        return DeleteMessagesBottomSheet.filterMessageByPeer(this.peer, (MessageObject) obj);
    }
}
