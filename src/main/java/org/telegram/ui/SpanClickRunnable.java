/*
 * Holds everything needed to act on a clicked span in a chat message: the activity, text, span
 * style, message, cell and two booleans. On run, it passes them to ChatActivity.runSpanClick in
 * that same order.
 */
package org.telegram.ui;

import android.text.style.CharacterStyle;

import org.telegram.messenger.MessageObject;
import org.telegram.ui.Cells.ChatMessageCell;

public final class SpanClickRunnable implements Runnable {
    public final ChatActivity activity;
    public final String text;
    public final CharacterStyle style;
    public final MessageObject message;
    public final ChatMessageCell cell;
    public final boolean highlighted;
    public final boolean quoted;

    /**
     * highlighted and quoted sit next to each other here and in runSpanClick, so swapping them at
     * a call site still compiles.
     */
    public SpanClickRunnable(ChatActivity activity, String text,CharacterStyle style,MessageObject message,ChatMessageCell cell,boolean highlighted,boolean quoted) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        this.message = message;
        this.cell = cell;
        this.highlighted = highlighted;
        this.quoted = quoted;
    }

    @Override
    public final void run() {
        ChatActivity.runSpanClick(this.activity,this.text,this.style,
                this.message,this.cell,this.highlighted,this.quoted);
    }
}
