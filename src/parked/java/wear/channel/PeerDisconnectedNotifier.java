/*
 * Runnable that delivers the captured peer to owner.listener.onPeerDisconnected when run; the
 * listener is read from the owner at that moment, not at construction.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzgm;

public final class PeerDisconnectedNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzgm peer;

    public PeerDisconnectedNotifier(WearableEventDispatcher owner, zzgm peer) {
        this.owner = owner;
        this.peer = peer;
    }

    @Override
    public final void run() {
        owner.listener.onPeerDisconnected(peer);
    }
}
