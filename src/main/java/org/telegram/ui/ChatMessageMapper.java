/*
 * Adapts ChatActivity's message mapping to java.util.function.Function, so it can be chained with
 * other raw Functions through the inherited andThen and compose defaults.
 */
package org.telegram.ui;


import java.util.function.Function;

import org.telegram.messenger.MessageObject;

// Function that maps a MessageObject through ChatActivity.
public final class ChatMessageMapper implements Function {

    public final ChatActivity activity;

    public ChatMessageMapper(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public Object apply(Object input) {
        // The cast needs every non-null input to be a MessageObject; any other type throws
        // ClassCastException.
        return ChatActivity.mapMessageObject(activity, (MessageObject) input);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
