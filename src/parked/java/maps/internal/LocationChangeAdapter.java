/*
 * Forwards location updates to a LocationListener by unwrapping each ObjectWrapper through
 * ServiceLocator and casting it to Location; a wrapped object of another type fails with
 * ClassCastException.
 */
package maps.internal;

import android.location.Location;

public final class LocationChangeAdapter extends mapsinternal.ILocationCallback {
    public final MapCallbacks.LocationListener listener;

    public LocationChangeAdapter(MapCallbacks MapCallbacks, MapCallbacks.LocationListener locationListener) {
        this.listener = locationListener;
    }

    @Override
    public final void onLocationChanged(app.lifecycle.ObjectWrapper wrapper) {
        this.listener.onLocationChanged((Location) app.lifecycle.ServiceLocator.unwrap(wrapper));
    }
}
