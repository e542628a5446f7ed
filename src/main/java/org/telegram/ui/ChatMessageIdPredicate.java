/*
 * A predicate that checks MessageObject values against a long id fixed at construction, passing
 * each test to ChatActivity.isMessageIdMatch with the stored activity and id.
 */
package org.telegram.ui;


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
        // The comparison itself happens inside isMessageIdMatch, not here. A non-MessageObject
        // argument throws ClassCastException before the call.
        return ChatActivity.isMessageIdMatch(this.activity, this.id, (MessageObject) message);
    }
}
