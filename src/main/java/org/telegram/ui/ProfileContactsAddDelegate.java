/*
 * Passes contacts picked in GroupCreateActivity back to ProfileActivity. didSelectUsers forwards
 * the list and the int argument to ProfileActivity.onContactsSelected, while needAddBot is left to
 * ContactsAddActivityDefaults with this delegate.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ProfileContactsAddDelegate implements GroupCreateActivity.ContactsAddActivityDelegate {
    public final ProfileActivity activity;

    public ProfileContactsAddDelegate(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void needAddBot(TLRPC.User user) {
        ContactsAddDelegateDefaults.onContactSelected(this, user);
    }

    @Override
    public final void didSelectUsers(ArrayList users, int fwdCount) {
        ProfileActivity.onUsersSelected(this.activity, users, fwdCount);
    }
}
