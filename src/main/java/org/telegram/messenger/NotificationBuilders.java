package org.telegram.messenger;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
	public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
		// This constructor exists only from API 26, and channelId is passed as the channel id.
		return new Notification.Builder(context, channelId);
	}
}
