package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

public final class ChatMessageFilter implements Predicate {
    public final ChatActivity activity;
    public final boolean flag;

    public ChatMessageFilter(ChatActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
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
        // The flag is fixed per instance, so matching with the other setting needs a second
        // filter. Elements must be MessageObject, or the cast throws.
        return ChatActivity.isMessageMatch(this.activity, this.flag, (MessageObject) obj);
    }
}
