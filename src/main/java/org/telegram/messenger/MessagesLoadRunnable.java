package org.telegram.messenger;

/**
 * Deferred call to runMessagesLoad that passes along the arguments captured at construction.
 */
public final class MessagesLoadRunnable implements Runnable {
    public final MessagesController f$0;
    /**
     * Both arrays are shared by reference, so the creator and the handler see each other's element
     * writes.
     */
    public final boolean[] f$1;
    public final MessagesStorage f$2;
    public final long f$3;
    public final Runnable[] f$4;
    public final long f$5;
    public final int f$6;
    public final MessagesController.MessagesLoadedCallback f$7;

    public MessagesLoadRunnable(MessagesController messagesController, boolean[] finished, MessagesStorage messagesStorage, long dialogId, Runnable[] removeObserver, long classGuid, int messageId, MessagesController.MessagesLoadedCallback messagesLoadedCallback) {
        f$0 = messagesController;
        f$1 = finished;
        f$2 = messagesStorage;
        f$3 = dialogId;
        f$4 = removeObserver;
        f$5 = classGuid;
        f$6 = messageId;
        f$7 = messagesLoadedCallback;
    }

    @Override
    public final void run() {
        MessagesController.runMessagesLoad(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7);
    }
}
