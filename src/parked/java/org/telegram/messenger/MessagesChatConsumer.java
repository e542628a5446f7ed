/*
 * Adapts MessagesController.acceptChatList to java.util.function.Consumer, binding a controller
 * and a long so callers supply only the list.
 */
package org.telegram.messenger;


import java.util.ArrayList;
import java.util.function.Consumer;

public final class MessagesChatConsumer implements Consumer {
    public final MessagesController f$0;
    public final long f$1;

    public MessagesChatConsumer(MessagesController messagesController, long j) {
        f$0 = messagesController;
        f$1 = j;
    }

    @Override
    public final void accept(Object obj) {
        // Casts the raw argument to ArrayList; any other type throws ClassCastException.
        MessagesController.acceptChatList(f$0, f$1, (ArrayList) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
