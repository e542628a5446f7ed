/*
 * Defers a DialogsUserChatOpener action. The constructor captures text, a dialog id and a
 * TLRPC.User, and run passes them with the opener to its static runWithUser method.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

// Runnable that forwards the captured text, dialog id and user to DialogsUserChatOpener.
public final class UserDialogRunnable implements Runnable {

    public final DialogsUserChatOpener listener;
    public final String text;
    public final long dialogId;
    public final TLRPC.User user;

    public UserDialogRunnable(DialogsUserChatOpener listener, String text, long dialogId, TLRPC.User user) {
        this.listener = listener;
        this.text = text;
        this.dialogId = dialogId;
        this.user = user;
    }

    @Override
    public void run() {
        // The values are fixed at construction, so each run uses the same text, id and user.
        DialogsUserChatOpener.runWithUser(listener, text, dialogId, user);
    }
}
