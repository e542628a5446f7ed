/*
 * Tracks one listener registration for LocationClient. It is the call body run by accept, the
 * ListenerRegistrar that swaps the held listener, and the object whose notifyRemoved reports back
 * to the owner. All reads and writes of listener and active lock on this instance.
 */
package app.location;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRegistration
        implements com.google.android.gms.common.api.internal.OooOOo0_2, ListenerRegistrar {
    public final LocationClient owner;
    public final ClientCallback callback;

    /**
     * Starts true; notifyRemoved sets it false, and nothing here sets it back.
     */
    public boolean active;
    public com.google.android.gms.common.api.internal.OooOO0o_2 listener;

    public ListenerRegistration(
            LocationClient owner, com.google.android.gms.common.api.internal.OooOO0o_2 listener,
            ClientCallback callback) {
        this.owner = owner;
        this.active = true;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final synchronized void registerHolder(com.google.android.gms.common.api.internal.OooOO0o_2 holder) {
        // A different holder first has OooO00o called on the old one; passing the current holder
        // again changes nothing.
        if (this.listener != holder) {
            this.listener.OooO00o();
            this.listener = holder;
        }
    }

    @Override
    public final void accept(Object apiClient, Object result) {
        LocationClient2 client = (LocationClient2) apiClient;
        TaskCompletionSource resultProvider = (TaskCompletionSource) result;

        com.google.android.gms.common.api.internal.OooOO0o_2.OooO00o_2 key;
        boolean canExecute;
        // The key and the flag are read together under the lock, so the callback gets one
        // consistent pair even if notifyRemoved runs at the same time.
        synchronized (this) {
            key = this.listener.OooO0O0();
            canExecute = this.active;
            this.listener.OooO00o();
        }

        // With no key there is nothing to dispatch, so the task completes with FALSE immediately.
        if (key == null) {
            resultProvider.setResult(Boolean.FALSE);
            return;
        }

        callback.dispatch(client, key, canExecute, resultProvider);
    }

    @Override
    public final synchronized com.google.android.gms.common.api.internal.OooOO0o_2 getHolder() {
        return this.listener;
    }

    @Override
    public final void notifyRemoved() {
        com.google.android.gms.common.api.internal.OooOO0o_2.OooO00o_2 key;
        synchronized (this) {
            this.active = false;
            key = this.listener.OooO0O0();
        }

        // A null key skips the call; otherwise the key goes to the owner's Oooo0O0 with the number
        // 2441.
        if (key != null) {
            owner.Oooo0O0(key, 2441);
        }
    }
}
