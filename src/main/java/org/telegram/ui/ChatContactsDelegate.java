/*
 * Routes GroupCreateActivity contact-add results for one ChatActivity: selected users and the
 * forward count go to ChatActivity.onUsersSelected with the stored activity, and needAddBot goes
 * to ContactsAddDelegateDefaults.onContactSelected.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ChatContactsDelegate implements GroupCreateActivity.ContactsAddActivityDelegate {
    public final ChatActivity activity;

    public ChatContactsDelegate(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didSelectUsers(ArrayList users, int fwdCount) {
        ChatActivity.onUsersSelected(this.activity, users, fwdCount);
    }

    @Override
    public void needAddBot(TLRPC.User user) {
        ContactsAddDelegateDefaults.onContactSelected(this, user);
    }
}
