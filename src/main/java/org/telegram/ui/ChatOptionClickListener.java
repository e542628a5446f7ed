/*
 * A click listener that captures twelve values for a ChatActivity option: the activity, an index,
 * a list, three strings, a boolean, an input peer, an int array of ids, a text, a second boolean
 * and a CallbackReturn. Each click passes them, in constructor order, plus the clicked view to
 * ChatActivity.onChatOptionClicked. The list and the ids array are kept by reference, so edits
 * made to them after construction change what later clicks see.
 */
package org.telegram.ui;

import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

public final class ChatOptionClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final int index;
    public final ArrayList list;
    public final String title;
    public final String subtitle;
    public final String hint;
    public final boolean flag;
    public final TLRPC.InputPeer peer;
    public final int[] ids;
    public final CharSequence text;
    public final boolean flag2;
    public final Utilities.CallbackReturn callback;

    public ChatOptionClickListener(ChatActivity activity, int index, ArrayList list, String title, String subtitle, String hint, boolean flag, TLRPC.InputPeer peer, int[] ids, CharSequence text, boolean flag2, Utilities.CallbackReturn callback) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.flag = flag;
        this.peer = peer;
        this.ids = ids;
        this.text = text;
        this.flag2 = flag2;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match onChatOptionClicked's parameters exactly. flag and flag2
        // are both boolean, and title, subtitle and hint are all String, so a swap would still
        // compile.
        ChatActivity.onChatOptionClicked(this.activity, this.index, this.list, this.title, this.subtitle, this.hint, this.flag, this.peer, this.ids, this.text, this.flag2, this.callback, view);
    }
}
