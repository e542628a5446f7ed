/*
 * Runnable that handles a failed connection. It first clears the client's stored ConnectionResult.
 * For error code 7777 it schedules a RetryConnectTask after ConfigFlags.reconnectDelay
 * milliseconds; every other code goes straight to handleConnectionFailure.
 */
package app.measurement;

import com.google.android.gms.common.ConnectionResult;

import java.util.Objects;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ConnectionFailedTask implements Runnable {
    public final ConnectionResult result;
    public final ServiceListener owner;

    public ConnectionFailedTask(ServiceListener listener, ConnectionResult result) {
        this.result = result;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        MeasurementServiceClient client = this.owner.client;
        client.setConnectionResult(null);
        // Error code 7777 schedules a delayed reconnect instead of failing
        if (this.result.getErrorCode() == 7777) {
            // The single-thread executor is created lazily and reused, so repeated failures queue
            // their retries on one thread until ConnectedTask shuts it down.
            if (client.getExecutor() == null) {
                client.setExecutor(Executors.newScheduledThreadPool(1));
            }

            client.getExecutor().schedule(new RetryConnectTask(this), ((Long) ConfigFlags.reconnectDelay.get(null)).longValue(), TimeUnit.MILLISECONDS);
            return;
        }

        client.handleConnectionFailure();
    }
}
