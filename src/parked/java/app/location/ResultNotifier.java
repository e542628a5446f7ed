/*
 * Carries one LocationResult to a LocationListener when a holder runs it; like
 * AvailabilityNotifier it drops the forwarder argument and ignores delivery failures.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationResult;
import locationapi.LocationListener;

public final class ResultNotifier implements ListenerHolder.Notifier {
    public final LocationResult result;

    public ResultNotifier(LocationListenerForwarder forwarder, LocationResult result) {
        this.result = result;
    }

    @Override
    public final void notifyListener(Object listener) {
        ((LocationListener) listener).onLocationResult(result);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
