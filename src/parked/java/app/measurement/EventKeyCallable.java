/*
 * Callable that calls beginTask on the owner's app context and then returns the database query
 * result for the stored key, which a future yields.
 */
package app.measurement;

import java.util.concurrent.Callable;

public final class EventKeyCallable implements Callable {
    public final String key;
    public final AppMeasurementService owner;

    public EventKeyCallable(AppMeasurementService delegate, String key) {
        this.key = key;
        this.owner = delegate;
    }

    @Override
    public final Object call() {
        this.owner.getAppContext().beginTask();
        return this.owner.getAppContext().getDatabase().query(this.key);
    }
}
