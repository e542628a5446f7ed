/*
 * Runnable that passes the given ComponentName to the client's setComponent. It reads the
 * listener's client without taking the listener's lock, unlike the connection tasks.
 */
package app.measurement;

import android.content.ComponentName;

import java.util.Objects;

public final class ServiceDisconnectedTask implements Runnable {
    public final ServiceListener owner;
    public final ComponentName name;

    public ServiceDisconnectedTask(ServiceListener listener, ComponentName name) {
        this.name = name;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        ServiceListener listener = this.owner;
        MeasurementServiceClient client = listener.client;
        ComponentName name = this.name;
        client.setComponent(name);
    }
}
