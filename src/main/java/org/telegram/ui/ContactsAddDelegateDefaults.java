/*
 * Supplies a no-op onContactSelected for delegates that do nothing when a contact is picked.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

// Default implementations for GroupCreateActivity.ContactsAddActivityDelegate methods.
public abstract class ContactsAddDelegateDefaults {

    public static void onContactSelected(GroupCreateActivity.ContactsAddActivityDelegate self, TLRPC.User user) {}

}
