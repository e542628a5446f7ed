/*
 * Delayed task whose only effect when it fires is a warning that queued tasks have waited a long
 * time. It changes neither the client's state nor the service.
 */
package app.measurement;

import java.util.Objects;

public final class LongQueueWarningTask extends DelayedTask {
    public final MeasurementServiceClient manager;

    public LongQueueWarningTask(MeasurementServiceClient manager, ComponentProvider componentProvider) {
        super(componentProvider);
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public final void execute() {
        this.manager.owner.getLogger().warn().log("Tasks have been queued for a long time");
    }
}
