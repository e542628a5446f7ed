/*
 * Reports notification-exception changes made in a ProfileNotificationsActivity back to a topic
 * settings fragment. A new exception is passed with the captured forum topic to
 * TopicsNotifySettingsFragments2.onExceptionCreated, while removals go to
 * ProfileNotificationsDelegateHelper.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public final class TopicNotifyExceptionDelegate implements ProfileNotificationsActivity.ProfileNotificationsActivityDelegate {
    public final TopicsNotifySettingsFragments2 owner;
    /**
     * Topic that each created exception is paired with.
     */
    public final TLRPC.TL_forumTopic topic;

    public TopicNotifyExceptionDelegate(TopicsNotifySettingsFragments2 topicsNotifySettingsFragments2, TLRPC.TL_forumTopic tL_forumTopic) {
        this.owner = topicsNotifySettingsFragments2;
        this.topic = tL_forumTopic;
    }

    @Override
    public final void didCreateNewException(NotificationsSettingsActivity.NotificationException notificationException) {
        TopicsNotifySettingsFragments2.onExceptionCreated(this.owner, this.topic, notificationException);
    }

    @Override
    public void didRemoveException(long dialogId) {
        ProfileNotificationsDelegateHelper.notifyExceptionRemoved(this, dialogId);
    }
}
