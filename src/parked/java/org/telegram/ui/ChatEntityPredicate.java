package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.tgnet.TLRPC;

public final class ChatEntityPredicate implements Predicate {
    public final ChatActivity activity;

    public ChatEntityPredicate(ChatActivity activity) {
        this.activity = activity;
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
        // Each element is cast to TLRPC.MessageEntity, so use it only on entity lists. The
        // captured activity's isEntityMatch decides the result.
        return ChatActivity.isEntityMatch(this.activity, (TLRPC.MessageEntity) obj);
    }
}
