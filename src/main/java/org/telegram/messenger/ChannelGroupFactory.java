/*
 * Creates a new NotificationChannelGroup from an id and a display name on every call.
 */
package org.telegram.messenger;

import android.app.NotificationChannelGroup;

public abstract class ChannelGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String key, CharSequence groupName) {
        return new NotificationChannelGroup(key, groupName);
    }
}
