package org.telegram.messenger;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
	public static Notification.Builder createNotificationBuilder(Context context, String str) {
		// This constructor exists only from API 26, and str is passed as the channel id.
		return new Notification.Builder(context, str);
	}
}
