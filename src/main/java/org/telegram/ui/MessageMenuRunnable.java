/*
 * Captures a chat screen, its item options, a message and its cell, a text string, a
 * formatted-date entity and scrim options. On run, it passes all seven unchanged and in that order
 * to ChatActivity.onFormattedDateOption, so the call can be stored and made later as a plain
 * Runnable.
 */
package org.telegram.ui;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.ScrimOptions;

public final class MessageMenuRunnable implements Runnable {
    public final ChatActivity activity;
    public final ItemOptions options;
    public final MessageObject message;
    public final ChatMessageCell cell;
    public final String text;
    public final TLRPC.TL_messageEntityFormattedDate date;
    public final ScrimOptions scrimOptions;

    /**
     * Keeps references only, so for the mutable arguments onFormattedDateOption receives whatever
     * state those objects hold when run is called, not a snapshot taken at construction.
     */
    public MessageMenuRunnable(ChatActivity activity, ItemOptions options, MessageObject message, ChatMessageCell cell, String text, TLRPC.TL_messageEntityFormattedDate date, ScrimOptions scrimOptions){
        this.activity = activity;
        this.options = options;
        this.message = message;
        this.cell = cell;
        this.text = text;
        this.date = date;
        this.scrimOptions = scrimOptions;
    }

    @Override
    public final void run() {
        ChatActivity.onFormattedDateOption(this.activity,
                this.options,
                this.message,
                this.cell,
                this.text,
                this.date,
                this.scrimOptions);
    }
}
