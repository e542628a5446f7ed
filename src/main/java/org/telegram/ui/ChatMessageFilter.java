/*
 * A predicate over MessageObject values bound to a ChatActivity and a boolean chosen at
 * construction. test casts its argument and returns ChatActivity.isMessageMatch(activity, flag,
 * message).
 */
package org.telegram.ui;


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
        // The flag is fixed for each instance, so checking with the other boolean value needs a
        // new filter. A non-MessageObject argument throws ClassCastException.
        return ChatActivity.isMessageMatch(this.activity, this.flag, (MessageObject) message);
    }
}
