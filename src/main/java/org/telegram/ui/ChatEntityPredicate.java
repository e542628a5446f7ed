/*
 * A predicate over message entities bound to one ChatActivity: test casts its argument to
 * TLRPC.MessageEntity and returns ChatActivity.isEntityMatch for the stored activity. and, negate
 * and or only use the Predicate defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

import org.telegram.tgnet.TLRPC;

public final class ChatEntityPredicate implements Predicate {
    public final ChatActivity activity;

    public ChatEntityPredicate(ChatActivity activity) {
        this.activity = activity;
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
    public final boolean test(Object entity) {
        // A non-entity argument fails the cast with ClassCastException.
        return ChatActivity.isEntityMatch(this.activity, (TLRPC.MessageEntity) entity);
    }
}
