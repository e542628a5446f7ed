package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

/**
 * The listener of UserDialogRunnable: a chat list's found user, whose chat
 * opens. Only what that handler calls is written; nothing starts it yet.
 */
public class DialogsUserChatOpener {
    final DialogsActivity activity;

    public DialogsUserChatOpener(DialogsActivity activity) {
        this.activity = activity;
    }

    /** The user (when given) becomes known to the account and the chat dialogId opens, searching for text when there is one. */
    public static void runWithUser(DialogsUserChatOpener listener, String text, long dialogId, TLRPC.User user) {
        if (user != null) {
            listener.activity.getMessagesController().putUser(user, false);
        }
        DialogsActivity.onDialogsClick(listener.activity, dialogId, text, 0, null);
    }
}
