/*
 * Wraps an action so that it runs through the target context, between beginTask and endTask calls
 * in that order. The handler is only null-checked and is never stored.
 */
package app.measurement;

import java.util.Objects;

/**
 * A runnable that runs another runnable on the target, between its begin and end task calls.
 */
public final class BoundRunnable implements Runnable {
    public final AppContext target;
    public final Runnable action;

    public BoundRunnable(TaskHandler handler, AppContext target, Runnable action) {
        this.target = target;
        this.action = action;
        Objects.requireNonNull(handler);
    }

    @Override
    public final void run() {
        target.beginTask();
        target.runTask(action);
        target.endTask();
    }
}
