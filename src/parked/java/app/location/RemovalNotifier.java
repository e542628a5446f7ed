/*
 * Delivers a removal event: when the holder runs it, the forwarder's registrar gets notifyRemoved.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import locationapi.LocationListener;

public final class RemovalNotifier implements ListenerHolder.Notifier {
    public final LocationListenerForwarder forwarder;

    public RemovalNotifier(LocationListenerForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public final void notifyListener(Object listener) {
        LocationListener locationListener = (LocationListener) listener;
        // The notice goes to the registrar rather than to the listener; the cast listener is not
        // called.
        LocationListenerForwarder.getRegistrar(forwarder).notifyRemoved();
    }

    @Override
    public final void onNotifyListenerFailed() {

    }
}
