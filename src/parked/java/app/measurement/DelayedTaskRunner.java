/*
 * Runs a DelayedTask when its posted callback fires; if AppMode.shouldDefer() is true it hands
 * itself to the provider's logger via submit and returns without touching the task state.
 */
package app.measurement;

import java.util.Objects;

public final class DelayedTaskRunner implements Runnable {

    public final ComponentProvider host;
    public final DelayedTask task;

    public DelayedTaskRunner(DelayedTask task, ComponentProvider host) {
        this.host = host;
        Objects.requireNonNull(task);
        this.task = task;
    }

    @Override
    public final void run() {
        ComponentProvider provider = host;
        provider.getEventStore();
        if (AppMode.shouldDefer()) {
            // Hand this runnable off instead of running the task here
            provider.getLogger().submit(this);
            return;
        }
        DelayedTask task = this.task;
        // Read before clearing, so a task cancelled after posting (time already zero) is skipped.
        boolean scheduled = task.isScheduled();
        task.resetScheduledTime(0L);
        if (scheduled) {
            task.execute();
        }
    }
}
