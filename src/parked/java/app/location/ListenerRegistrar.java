/*
 * Lets a forwarder install, fetch and report removal of the ListenerHolder it delivers through.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;

public interface ListenerRegistrar {
    void registerHolder(ListenerHolder holder);

    ListenerHolder getHolder();

    void notifyRemoved();
}
