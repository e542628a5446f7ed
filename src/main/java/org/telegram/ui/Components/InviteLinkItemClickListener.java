/*
 * Sends each item click from a RecyclerListView to InviteLinkBottomSheet.onItemClicked. It passes
 * the sheet, exported invite, users map, chat info, context, chat id and fragment captured when
 * the listener was built, then the tapped view and its position.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public final class InviteLinkItemClickListener implements RecyclerListView.OnItemClickListener {
    public final InviteLinkBottomSheet sheet;
    public final TLRPC.TL_chatInviteExported invite;
    /**
     * This is a raw HashMap, so its key and value types are settled only inside
     * InviteLinkBottomSheet.onItemClicked.
     */
    public final HashMap users;
    public final TLRPC.ChatFull chatFull;
    public final Context context;
    public final long chatId;
    public final BaseFragment fragment;

    public InviteLinkItemClickListener(InviteLinkBottomSheet sheet, TLRPC.TL_chatInviteExported invite, HashMap users,
            TLRPC.ChatFull chatFull, Context context, long chatId, BaseFragment fragment) {
        this.sheet = sheet;
        this.invite = invite;
        this.users = users;
        this.chatFull = chatFull;
        this.context = context;
        this.chatId = chatId;
        this.fragment = fragment;
    }

    @Override // org.telegram.ui.Components.RecyclerListView.OnItemClickListener
    public final void onItemClick(View view, int position) {
        InviteLinkBottomSheet.onItemClicked(this.sheet, this.invite, this.users, this.chatFull, this.context, this.chatId, this.fragment, view, position);
    }
}
