/*
 * Runnable that delivers the peer captured at construction to owner.listener.onPeerConnected each
 * time it runs, reading the listener field at run time.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzgm;

public final class PeerConnectedNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzgm peer;

    public PeerConnectedNotifier(WearableEventDispatcher owner, zzgm peer) {
        this.owner = owner;
        this.peer = peer;
    }

    @Override
    public final void run() {
        owner.listener.onPeerConnected(peer);
    }
}
