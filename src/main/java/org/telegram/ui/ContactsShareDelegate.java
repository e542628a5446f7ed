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

    public ContactsShareDelegate(LaunchActivity launchActivity, ChatActivity chatActivity, ArrayList list, int firstValue, int secondValue, CharSequence text, int thirdValue, boolean flag) {
        this.launchActivity = launchActivity;
        this.chatActivity = chatActivity;
        this.list = list;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.text = text;
        this.thirdValue = thirdValue;
        this.flag = flag;
    }

    @Override
    public final void didSelectContact(TLRPC.User user, boolean notify, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        // The captured state is passed ahead of the callback's arguments, so the handler gets both
        // the sharing context and the picked user with its options.
        LaunchActivity.onPhonebookContactSelected(this.launchActivity, this.chatActivity, this.list, this.firstValue, this.secondValue, this.text, this.thirdValue, this.flag, user, notify, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }

    @Override
    public void didSelectContacts(ArrayList users, String caption, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        PhonebookShareAlertHelper.didSelectContacts(this, users, caption, wasScheduled, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }
}
