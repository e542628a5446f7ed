/*
 * Runnable that passes the captured capability object to owner.listener.onCapabilityChanged when
 * run, with the listener looked up on the owner at that time.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzao;

public final class CapabilityNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzao capability;

    public CapabilityNotifier(WearableEventDispatcher owner, zzao capability) {
        this.owner = owner;
        this.capability = capability;
    }

    @Override
    public final void run() {
        owner.listener.onCapabilityChanged(capability);
    }
}
