/*
 * Wraps Android's NotificationChannelGroup constructor in a static factory that passes the id and
 * display name straight through.
 */
package org.telegram.messenger;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelHelper {
    public static NotificationChannelGroup createNotificationChannelGroup(String groupId, CharSequence groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }
}
