/*
 * Adapts a raw Consumer to MessagesController.processMessages, binding the controller and a dialog
 * id at construction.
 */
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ArrayListConsumer implements Consumer {
    public final MessagesController messagesController;
    public final long dialogId;

    public ArrayListConsumer(MessagesController messagesController, long dialogId) {
        this.messagesController = messagesController;
        this.dialogId = dialogId;
    }

    @Override
    public void accept(Object value) {
        // The cast throws ClassCastException for any value that is not an ArrayList; null passes
        // through.
        MessagesController.processMessages(messagesController, dialogId, (ArrayList) value);
    }
}
