/*
 * Wraps a DialogsActivity call so it can be posted or scheduled as a Runnable. The constructor
 * stores six arguments in final fields, and run passes them unchanged to
 * DialogsActivity.runChatAction.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

// Runnable that forwards its captured arguments to DialogsActivity.
public final class DialogsActivityRunnable implements Runnable {

    public final DialogsActivity activity;
    public final int intArg;
    public final long longArg;
    public final TLRPC.Chat chat;
    public final boolean flagOne;
    public final boolean flagTwo;

    public DialogsActivityRunnable(DialogsActivity activity, int intArg, long longArg, TLRPC.Chat chat, boolean flagOne, boolean flagTwo) {
        this.activity = activity;
        this.intArg = intArg;
        this.longArg = longArg;
        this.chat = chat;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public void run() {
        // The captured fields are final, so each run repeats the same call with the same values.
        DialogsActivity.runChatAction(activity, intArg, longArg, chat, flagOne, flagTwo);
    }
}
