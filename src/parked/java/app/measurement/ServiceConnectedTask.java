/*
 * Runnable that records a newly connected service. Under the listener's lock it clears the
 * connecting flag, and only when client.isConnected() is false does it log at verbose level and
 * store the given service. A later connection therefore does not replace one already stored.
 */
package app.measurement;

import java.util.Objects;

public final class ServiceConnectedTask implements Runnable {
    public final ServiceListener owner;
    public final IMeasurementService connection;

    public ServiceConnectedTask(ServiceListener listener, IMeasurementService connection) {
        this.connection = connection;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        ServiceListener listener = this.owner;
        synchronized (listener) {
            listener.setConnecting(false);
            MeasurementServiceClient client = listener.client;
            if (!client.isConnected()) {
                client.owner.getLogger().getVerbose().log("Connected to service");
                client.setService(this.connection);
            }
        }
    }
}
