/*
 * Carries one LocationAvailability value to a LocationListener when a ListenerHolder runs it;
 * LocationListenerForwarder builds a new one for each availability callback.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationAvailability;
import locationapi.LocationListener;

public final class AvailabilityNotifier implements ListenerHolder.Notifier {
    public final LocationAvailability availability;

    /**
     * The forwarder argument is accepted but not stored; only the availability value is kept.
     */
    public AvailabilityNotifier(LocationListenerForwarder forwarder, LocationAvailability availability) {
        this.availability = availability;
    }

    @Override
    public final void notifyListener(Object listener) {
        ((LocationListener) listener).onLocationAvailability(availability);
    }

    /**
     * Delivery failures are ignored, so nothing is retried.
     */
    @Override
    public final void onNotifyListenerFailed() {

    }
}
