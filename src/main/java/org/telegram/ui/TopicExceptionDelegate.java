/*
 * Relays notification-exception events for one forum topic. A created exception goes to a static
 * handler on TopicsNotifySettingsFragments2, together with the owner and topic captured at
 * construction. A removal is passed only by dialog id to ProfileNotificationsDelegates.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public final class TopicExceptionDelegate implements ProfileNotificationsActivity.ProfileNotificationsActivityDelegate {
    public final TopicsNotifySettingsFragments2 owner;
    public final TLRPC.TL_forumTopic topic;

    public TopicExceptionDelegate(TopicsNotifySettingsFragments2 notifySettingsFragments, TLRPC.TL_forumTopic topic2) {
        this.owner = notifySettingsFragments;
        this.topic = topic2;
    }

    @Override
    public final void didCreateNewException(NotificationsSettingsActivity.NotificationException notificationException) {
        TopicsNotifySettingsFragments2.onExceptionCreated(this.owner, this.topic, notificationException);
    }

    @Override
    public void didRemoveException(long did) {
        ProfileNotificationsDelegates.longNoOp(this, did);
    }
}
