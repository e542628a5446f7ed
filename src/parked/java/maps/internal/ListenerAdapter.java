/*
 * Handles the delegate's map-ready notification by wrapping the raw IGoogleMapDelegate in a
 * MapCallbacks and passing it to the MapReadyCallback given at construction.
 */
package maps.internal;

public final class ListenerAdapter extends mapsinternal.IOnMapReadyCallback {
    public final MapReadyCallback listener;

    public ListenerAdapter(MapViewLifecycleDelegate MapViewLifecycleDelegate, MapReadyCallback mapReadyCallback) {
        this.listener = mapReadyCallback;
    }

    @Override
    public final void onMapReady(mapsinternal.IGoogleMapDelegate iGoogleMapDelegate) {
        this.listener.onMapReady(new MapCallbacks(iGoogleMapDelegate));
    }
}
