package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

public final class ChatMessageIdPredicate implements Predicate {
    public final ChatActivity activity;
    public final long id;

    public ChatMessageIdPredicate(ChatActivity activity, long id) {
        this.activity = activity;
        this.id = id;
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
        // Compares against the id fixed at construction. Elements must be MessageObject instances,
        // otherwise the cast throws ClassCastException.
        return ChatActivity.isMessageIdMatch(this.activity, this.id, (MessageObject) obj);
    }
}
