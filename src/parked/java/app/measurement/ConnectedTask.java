/*
 * Runnable for a remote connection. Like ServiceConnectedTask, under the listener's lock it clears
 * the connecting flag and stores the service only when the client is not yet connected, logging at
 * debug level. It then disposes of any retry executor.
 */
package app.measurement;

import java.util.Objects;

public final class ConnectedTask implements Runnable {
    public final ServiceListener owner;
    public final IMeasurementService connection;

    public ConnectedTask(ServiceListener listener, IMeasurementService connection) {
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
                client.owner.getLogger().getDebug().log("Connected to remote service");
                client.setService(this.connection);
            }
        }

        // The retry executor is no longer needed once connected
        MeasurementServiceClient client = this.owner.client;
        if (client.getExecutor() != null) {
            client.getExecutor().shutdownNow();
            client.setExecutor(null);
        }
    }
}
