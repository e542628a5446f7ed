/*
 * Relays the delegate's event callback to a MapLoadedListener by calling its onMapLoaded, keeping
 * only the listener passed at construction.
 */
package maps.internal;

import mapsinternal.IMapLoadedCallback;

public final class MapLoadedAdapter extends IMapLoadedCallback {
    public final MapCallbacks.MapLoadedListener listener;

    public MapLoadedAdapter(MapCallbacks MapCallbacks, MapCallbacks.MapLoadedListener mapLoadedListener) {
        this.listener = mapLoadedListener;
    }

    @Override
    public final void onEvent() {
        this.listener.onMapLoaded();
    }
}
