/*
 * Turns service callbacks into listener events: each result, availability change or removal is
 * wrapped in a notifier and handed to whichever holder the registrar returns at that moment, so
 * delivery always goes through ListenerHolder.notifyListener. The registrar is the shared state,
 * so withHolder swaps the target holder for later events and clearHolder clears the current one.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import locationapi.LocationCallback;

public final class LocationListenerForwarder extends LocationCallback {
    public final ListenerRegistrar registrar;

    public LocationListenerForwarder(ListenerRegistrar registrar) {
        this.registrar = registrar;
    }

    /**
     * Static accessor that RemovalNotifier uses to reach the registrar.
     */
    public static ListenerRegistrar getRegistrar(LocationListenerForwarder forwarder) {
        return forwarder.registrar;
    }

    @Override
    public final void onLocationAvailability(LocationAvailability availability) {
        registrar.getHolder().notifyListener(new AvailabilityNotifier(this, availability));
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        registrar.getHolder().notifyListener(new ResultNotifier(this, result));
    }

    /**
     * Returns this for chaining; requestLocationUpdates calls it to point a reused forwarder at
     * the caller's current holder.
     */
    public final LocationListenerForwarder withHolder(ListenerHolder holder) {
        registrar.registerHolder(holder);
        return this;
    }

    @Override
    public final void onRemoved() {
        registrar.getHolder().notifyListener(new RemovalNotifier(this));
    }

    public final void clearHolder() {
        // LocationClient2 calls this when removing updates, before telling the service.
        registrar.getHolder().clear();
    }
}
