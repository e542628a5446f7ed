/*
 * Routes a single contact choice from the phonebook share alert to
 * ChatAttachAlertContactsLayout.onContactSelected for one layout. A choice of several contacts
 * goes to PhonebookShareAlertHelper, where it is ignored.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public final class ContactsLayoutShareDelegate implements ChatAttachAlertContactsLayout.PhonebookShareAlertDelegate {
    public final ChatAttachAlertContactsLayout layout;

    public ContactsLayoutShareDelegate(ChatAttachAlertContactsLayout chatAttachAlertContactsLayout) {
        this.layout = chatAttachAlertContactsLayout;
    }

    @Override
    public final void didSelectContact(TLRPC.User user, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        // Schedule, topic and paid-stars arguments are passed through unchanged, next to the
        // layout.
        ChatAttachAlertContactsLayout.onContactSelected(this.layout, user, wasScheduled, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }

    @Override
    public void didSelectContacts(ArrayList users, String caption, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        // The default body is empty, so a multi-contact choice has no effect through this
        // delegate.
        PhonebookShareAlertHelper.didSelectContacts(this, users, caption, wasScheduled, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
    }
}
