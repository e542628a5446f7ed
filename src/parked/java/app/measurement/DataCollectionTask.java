/*
 * A delayed task whose only work is calling updateDataCollection on the controller; the
 * ComponentProvider goes unchanged to DelayedTask, and a null controller fails at construction.
 */
package app.measurement;

import java.util.Objects;

/**
 * Calls {@link EventSender#updateDataCollection()} when run.
 */
public final class DataCollectionTask extends DelayedTask {

    private final EventSender controller;

    public DataCollectionTask(EventSender controller, ComponentProvider executorFactory) {
		super(executorFactory);
        this.controller = Objects.requireNonNull(controller);
    }

    @Override
    public final void execute() {
        controller.updateDataCollection();
    }
}
