package org.telegram.messenger;

/**
 * Task that calls runTimedMessages with two longs and an int fixed at construction.
 */
public final class MessagesTimedRunnable implements Runnable {
    public final MessagesController f$0;
    public final long f$1;
    public final long f$2;
    public final int f$3;

    public MessagesTimedRunnable(MessagesController messagesController, long dialogId, long randomId, int date) {
        f$0 = messagesController;
        f$1 = dialogId;
        f$2 = randomId;
        f$3 = date;
    }

    @Override
    public final void run() {
        MessagesController.runTimedMessages(f$0, f$1, f$2, f$3);
    }
}
