/*
 * Routes GroupCreateActivity's contact-add callbacks back to one ProfileActivity. Selected users
 * are handed to ProfileActivity.onUsersSelected.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ProfileContactsDelegate implements GroupCreateActivity.ContactsAddActivityDelegate {

    public final ProfileActivity profileActivity;

    public ProfileContactsDelegate(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public final void didSelectUsers(ArrayList list, int fwdCount) {
        // The raw list is passed on unchecked, and its element type is not enforced here.
        ProfileActivity.onUsersSelected(profileActivity, list, fwdCount);
    }

    // Falls back to the interface's shared default implementation
    @Override
    public void needAddBot(TLRPC.User user) {
        // Passes this delegate itself, not the profile activity, to the shared helper.
        ContactsAddDelegateDefaults.onContactSelected(this, user);
    }
}
