/*
 * Runnable that defers one request: run hands the stored event and pending response proxy to the
 * owner's handleRequest on whichever thread executes it.
 */
package wear.channel;

import com.google.android.gms.wearable.internal.zzfx;

import app.wearable.RpcResponseCallbackProxy;

public final class NodeTaskRunnable implements Runnable {
    public final WearableEventDispatcher owner;
    public final zzfx event;
    public final RpcResponseCallbackProxy pending;

    public NodeTaskRunnable(WearableEventDispatcher owner, zzfx event,
                            RpcResponseCallbackProxy pending, byte[] data) {
        this.owner = owner;
        this.event = event;
        this.pending = pending;
    }

    @Override
    public final void run() {
        owner.handleRequest(event, pending);
    }
}
