/*
 * Runnable that passes the captured notification to owner.listener.onNotificationReceived when
 * run; the listener is looked up on the owner at run time.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzl;

public final class NotificationNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzl notification;

    public NotificationNotifier(WearableEventDispatcher owner, zzl notification) {
        this.owner = owner;
        this.notification = notification;
    }

    @Override
    public final void run() {
        owner.listener.onNotificationReceived(notification);
    }
}
