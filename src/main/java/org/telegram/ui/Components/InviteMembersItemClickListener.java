/*
 * Sends RecyclerListView item clicks to InviteMembersBottomSheet.onItemClicked, with the sheet,
 * chat id, fragment, user array and context fixed at construction, followed by the clicked view
 * and its position.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import androidx.collection.LongSparseArray;

import org.telegram.ui.ActionBar.BaseFragment;

public final class InviteMembersItemClickListener implements RecyclerListView.OnItemClickListener {
    public final InviteMembersBottomSheet sheet;
    public final long chatId;
    public final BaseFragment fragment;
    /**
     * This is a raw LongSparseArray passed by reference on every click, so changes made to it
     * elsewhere are seen by later clicks.
     */
    public final LongSparseArray users;
    public final Context context;

    public InviteMembersItemClickListener(InviteMembersBottomSheet sheet, long chatId, BaseFragment fragment,
            LongSparseArray users, Context context) {
        this.sheet = sheet;
        this.chatId = chatId;
        this.fragment = fragment;
        this.users = users;
        this.context = context;
    }

    @Override // org.telegram.ui.Components.RecyclerListView.OnItemClickListener
    public final void onItemClick(View view, int position) {
        InviteMembersBottomSheet.onItemClicked(this.sheet, this.chatId, this.fragment, this.users, this.context, view, position);
    }
}
