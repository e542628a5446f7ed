/*
 * Adapts the runtime's scheduler to java.util.concurrent.Executor: each submitted Runnable is
 * posted to the scheduler of the controller's runtime instead of running on the caller's thread.
 */
package app.measurement;

import java.util.Objects;

import java.util.concurrent.Executor;

/**
 * An executor that hands tasks to the service's scheduler.
 */
public final class TaskExecutor implements Executor {

    private final EventSender controller;

    public TaskExecutor(EventSender controller) {
        this.controller = Objects.requireNonNull(controller);
    }

    @Override
    public final void execute(Runnable command) {
        ServiceInternals runtime = controller.runtime;
        runtime.getScheduler().post(command);
    }
}
