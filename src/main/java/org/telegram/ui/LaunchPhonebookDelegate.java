/*
 * A PhonebookShareAlertDelegate that ties contacts picked in the phonebook share alert to a
 * LaunchActivity and a ChatActivity. A single contact is passed, together with its notify flag,
 * schedule date, topic id, same-topic flag and paid-message stars, to
 * LaunchActivity.onPhonebookContactSelected. That call also receives a list, two ints, a text, an
 * index and a boolean captured at construction. Multiple contacts go instead to
 * PhonebookShareAlertHelper.didSelectContacts with this delegate, so none of the captured values
 * is passed to that path directly.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ChatAttachAlertContactsLayout;
import org.telegram.ui.Components.PhonebookShareAlertHelper;

public final class LaunchPhonebookDelegate implements ChatAttachAlertContactsLayout.PhonebookShareAlertDelegate {
    public final LaunchActivity launchActivity;
    public final ChatActivity chatActivity;
    public final ArrayList list;
    public final int flags;
    public final int count;
    public final CharSequence text;
    public final int index;
    public final boolean enabled;

    public LaunchPhonebookDelegate(LaunchActivity launchActivity, ChatActivity chatActivity, ArrayList list, int flags, int count, CharSequence text, int index, boolean enabled) {
        this.launchActivity = launchActivity;
        this.chatActivity = chatActivity;
        this.list = list;
        this.flags = flags;
        this.count = count;
        this.text = text;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void didSelectContact(TLRPC.User user, boolean notify, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        LaunchActivity.onPhonebookContactSelected(this.launchActivity, this.chatActivity, this.list, this.flags, this.count, this.text, this.index, this.enabled, user, notify, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }

    @Override
    public void didSelectContacts(ArrayList users, String caption, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        // caption and wasScheduled arrive only on this path; the single-contact callback has
        // neither of them.
        PhonebookShareAlertHelper.didSelectContacts(this, users, caption, wasScheduled, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }
}
