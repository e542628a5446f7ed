/*
 * Delayed task that, when it fires, runs the client's stop handling. It then drops the service
 * connection if one is still open, logging the inactivity disconnect.
 */
package app.measurement;

import java.util.Objects;

public final class InactivityTimeoutTask extends DelayedTask {
    public final MeasurementServiceClient manager;

    public InactivityTimeoutTask(MeasurementServiceClient manager, ComponentProvider componentProvider) {
        super(componentProvider);
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void execute() {
        MeasurementServiceClient manager = this.manager;
        // Stop handling runs even when no connection is open; only the disconnect depends on
        // isConnected.
        manager.onStop();
        if (!manager.isConnected()) {
            return;
        }
        manager.owner.getLogger().info().log("Inactivity, disconnecting from the service");
        manager.disconnect();
    }
}
