/*
 * Holds the static fallback for choosing several contacts. It ignores the delegate, the list, the
 * caption and every send setting, and does nothing.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

// Default implementation for ChatAttachAlertContactsLayout.PhonebookShareAlertDelegate.
public abstract class PhonebookShareAlertHelper {

    public static void didSelectContacts(ChatAttachAlertContactsLayout.PhonebookShareAlertDelegate delegateFactory, ArrayList arrayList, String paramString, boolean wasScheduled, int scheduleDate, long topicId, boolean same_topic, long sendPaidMessagesStars) { }

}
