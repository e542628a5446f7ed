/*
 * Wraps ChatActivity.applyMessageFunction as a raw java.util.function.Function over MessageObject
 * values, so it can be passed anywhere a Function is expected.
 */
package org.telegram.ui;


import java.util.function.Function;

import org.telegram.messenger.MessageObject;

public final class ChatMessageFunction implements Function {
    public final ChatActivity activity;

    public ChatMessageFunction(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object messageObject) {
        // The cast throws ClassCastException for any argument that is not a MessageObject; null
        // passes the cast unchanged.
        return ChatActivity.applyMessageFunction(this.activity, (MessageObject) messageObject);
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    /**
     * Returns a function that applies the given one first and feeds its result into this one.
     */
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
