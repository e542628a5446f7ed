/*
 * Ties a unit of work to one ConnectionState2 instance, so that a task queued before the
 * controller changes state is silently dropped rather than run against the new state.
 */
package com.google.android.gms.common.api.internal;

public abstract class GuardedStateTask {
    public final ConnectionState2 state;

    // Runs the task only while the controller is still in the state it was created for.
    public final void executeIfCurrent(ConnectionController controller) {
        controller.getLock().lock();
        try {
            // Identity comparison: a fresh state object of the same class still counts as a change
            // and skips the task.
            if(controller.getState() == state) {
                execute();
            }
        } finally {
            // Released in finally so an exception from execute cannot leave the controller locked.
            controller.getLock().unlock();
        }
    }

    public abstract void execute();

    public GuardedStateTask(ConnectionState2 state) {
        this.state = state;
    }
}
