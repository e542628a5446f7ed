/*
 * Defers a call to MessagesController.runMessagesLoad with a fixed set of inputs, so the load can
 * be handed to any queue or thread as a plain Runnable.
 */
package org.telegram.messenger;

public final class MessagesLoadRunnable implements Runnable {
    public final MessagesController messagesController;
    /**
     * Stored by reference, not copied; writes the handler makes to its elements are seen by every
     * other holder of the same array.
     */
    public final boolean[] finished;
    public final MessagesStorage messagesStorage;
    public final long dialogId;
    /**
     * Shared by reference like finished, so a Runnable stored into it by the handler is reachable
     * by the code that created the array.
     */
    public final Runnable[] removeObserver;
    public final long classGuid;
    public final int messageId;
    public final MessagesController.MessagesLoadedCallback messagesLoadedCallback;

    public MessagesLoadRunnable(MessagesController messagesController, boolean[] finished, MessagesStorage messagesStorage, long dialogId, Runnable[] removeObserver, long classGuid, int messageId, MessagesController.MessagesLoadedCallback messagesLoadedCallback) {
        this.messagesController = messagesController;
        this.finished = finished;
        this.messagesStorage = messagesStorage;
        this.dialogId = dialogId;
        this.removeObserver = removeObserver;
        this.classGuid = classGuid;
        this.messageId = messageId;
        this.messagesLoadedCallback = messagesLoadedCallback;
    }

    @Override
    public final void run() {
        MessagesController.runMessagesLoad(messagesController, finished, messagesStorage, dialogId, removeObserver, classGuid, messageId, messagesLoadedCallback);
    }
}
