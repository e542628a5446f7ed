/*
 * Packs a dialog id, a random id and a date so that MessagesController.runTimedMessages can be
 * called later from any Runnable queue or executor.
 */
package org.telegram.messenger;

public final class MessagesTimedRunnable implements Runnable {
    public final MessagesController messagesController;
    public final long dialogId;
    public final long randomId;
    public final int date;

    public MessagesTimedRunnable(MessagesController messagesController, long dialogId, long randomId, int date) {
        this.messagesController = messagesController;
        this.dialogId = dialogId;
        this.randomId = randomId;
        this.date = date;
    }

    @Override
    public final void run() {
        MessagesController.runTimedMessages(messagesController, dialogId, randomId, date);
    }
}
