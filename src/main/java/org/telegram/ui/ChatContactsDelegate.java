package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ChatContactsDelegate implements GroupCreateActivity.ContactsAddActivityDelegate {
    public final ChatActivity activity;

    public ChatContactsDelegate(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSelectUsers(ArrayList arrayList, int i) {
        // Forwards the chosen users and the int argument to onUsersSelected. needAddBot falls back
        // to the shared default.
        ChatActivity.onUsersSelected(this.activity, arrayList, i);
    }

    @Override
    public void needAddBot(TLRPC.User user) {
        ContactsAddDelegateDefaults.onContactSelected(this, user);
    }
}
