package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

/**
 * The listener of UserDialogRunnable: a chat list's found user, whose chat
 * opens. Only what that handler calls is written; nothing starts it yet.
 */
public class DialogsUserChatOpener {
    final DialogsActivity this$0;

    public DialogsUserChatOpener(DialogsActivity activity) {
        this.this$0 = activity;
    }

    /** The user (when given) becomes known to the account and the chat dialogId opens, searching for text when there is one. */
    public static void runWithUser(DialogsUserChatOpener listener, String text, long dialogId, TLRPC.User user) {
        if (user != null) {
            listener.this$0.getMessagesController().putUser(user, false);
        }
        DialogsActivity.onDialogsClick(listener.this$0, dialogId, text, 0, null);
    }
}
