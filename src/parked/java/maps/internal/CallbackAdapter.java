/*
 * Passes marker events from the delegate side to a ViewCallback by wrapping each IMarkerDelegate
 * in a MarkerWrapper and returning the listener's boolean.
 */
package maps.internal;

public final class CallbackAdapter extends mapsinternal.IMarkerEventCallback {
    public final MapCallbacks.ViewCallback listener;

    public CallbackAdapter(MapCallbacks MapCallbacks, MapCallbacks.ViewCallback viewCallback) {
        this.listener = viewCallback;
    }

    @Override
    public final boolean onEvent(modelinternal.IMarkerDelegate iMarkerDelegate) {
        return this.listener.onEvent(new model.MarkerWrapper(iMarkerDelegate));
    }
}
