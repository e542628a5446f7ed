/*
 * Runnable that hands the captured message to owner.listener.onMessageReceived when run, reading
 * the listener from the owner only at run time.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzfx;

public final class MessageNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzfx message;

    public MessageNotifier(WearableEventDispatcher owner, zzfx message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        owner.listener.onMessageReceived(message);
    }
}
