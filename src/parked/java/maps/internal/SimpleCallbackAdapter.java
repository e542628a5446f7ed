/*
 * Turns the delegate's argument-free event into a call to the ReadyListener's onReady, with no
 * other logic or state.
 */
package maps.internal;

public final class SimpleCallbackAdapter extends mapsinternal.IEventCallback {
    public final MapCallbacks.ReadyListener listener;

    public SimpleCallbackAdapter(MapCallbacks MapCallbacks, MapCallbacks.ReadyListener readyListener) {
        this.listener = readyListener;
    }

    @Override
    public final void onEvent() {
        this.listener.onReady();
    }
}
