/*
 * Bridges a phonebook contact picker to LaunchActivity. The constructor captures the launch and
 * chat activities, a list, a text, three ints and a flag. A single chosen contact is forwarded
 * with all of these to LaunchActivity.onPhonebookContactSelected. Multi-contact selection is
 * routed instead to PhonebookShareAlertHelper, which receives only this delegate and the callback's own
 * arguments.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ChatAttachAlertContactsLayout;
import org.telegram.ui.Components.PhonebookShareAlertHelper;

public final class ContactsShareDelegate implements ChatAttachAlertContactsLayout.PhonebookShareAlertDelegate {
    public final boolean flag;
    public final CharSequence text;
    public final ArrayList list;
    public final ChatActivity chatActivity;
    public final LaunchActivity launchActivity;
    public final int firstValue;
    public final int secondValue;
    public final int thirdValue;

    public ContactsShareDelegate(LaunchActivity launchActivity, ChatActivity chatActivity, ArrayList arrayList, int i, int i2, CharSequence charSequence, int i3, boolean z) {
        this.launchActivity = launchActivity;
        this.chatActivity = chatActivity;
        this.list = arrayList;
        this.firstValue = i;
        this.secondValue = i2;
        this.text = charSequence;
        this.thirdValue = i3;
        this.flag = z;
    }

    @Override
    public final void didSelectContact(TLRPC.User user, boolean z, int i, long j, boolean z2, long j2) {
        // The captured state is passed ahead of the callback's arguments, so the handler gets both
        // the sharing context and the picked user with its options.
        LaunchActivity.onPhonebookContactSelected(this.launchActivity, this.chatActivity, this.list, this.firstValue, this.secondValue, this.text, this.thirdValue, this.flag, user, z, i, j, z2, j2);
    }

    @Override
    public void didSelectContacts(ArrayList arrayList, String str, boolean z, int i, long j, boolean z2, long j2) {
        PhonebookShareAlertHelper.didSelectContacts(this, arrayList, str, z, i, j, z2, j2);
    }
}
