/*
 * A delayed task that, when executed, schedules the service's session timer with a delay of 2000,
 * but only if the owner reports itself initialized; otherwise it does nothing.
 */
package app.measurement;

import java.util.Objects;

public final class StartupTimerTask extends DelayedTask {
    public final MeasurementService service;

    public StartupTimerTask(MeasurementService service, BaseComponent component) {
        super(component);
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public void execute() {
        if (service.owner.isInitialized()) {
            service.getSessionTimer().schedule(2000L);
        }
    }
}
