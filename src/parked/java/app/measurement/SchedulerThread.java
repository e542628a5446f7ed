/*
 * Worker thread that drains a shared queue of prioritised tasks for its owning scheduler and ends
 * itself after idling. run() first takes a permit from the scheduler's semaphore, then polls tasks
 * until the queue stays empty past a timed wait. shutdown then returns the permit and clears the
 * scheduler's reference to this thread.
 */
package app.measurement;

import android.os.Process;

import app.common.Preconditions;

import java.util.concurrent.BlockingQueue;

public final class SchedulerThread extends Thread {
    public final EventLogger scheduler;
    public final BlockingQueue taskQueue;
    /**
     * Read and written only under the scheduler's taskLock; makes shutdown act once, though run()
     * calls it both on idle exit and again in finally.
     */
    public boolean exited = false;
    public final Object lock;

    public SchedulerThread(EventLogger owner, String threadName, BlockingQueue taskQueue) {
        super();
        this.scheduler = owner;
        Preconditions.checkNotNull(threadName);
        Preconditions.checkNotNull(taskQueue);
        this.lock = new Object();
        this.taskQueue = taskQueue;
        this.setName(threadName);
    }

    public final void wakeUp() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void shutdown() {
        synchronized (this.scheduler.taskLock()) {
            if (!this.exited) {
                this.scheduler.semaphore().release();
                this.scheduler.taskLock().notifyAll();
                if (this == this.scheduler.workerThread()) {
                    this.scheduler.setWorkerThread(null);
                } else if (this == this.scheduler.networkThread()) {
                    this.scheduler.setNetworkThread(null);
                } else {
                    this.scheduler.app.getLogger().error().logMessage("Current scheduler thread is neither worker nor network");
                }
                this.exited = true;
            }
        }
    }

    public final void logInterruption(InterruptedException e) {
        this.scheduler.app.getLogger().info().log(String.valueOf(this.getName()).concat(" was interrupted"), e);
    }

    @Override
    public final void run() {
        // Retries the acquire until it succeeds, so an interrupt is logged but never stops the
        // thread before it holds a permit.
        boolean success = false;
        while (!success) {
            try {
                this.scheduler.semaphore().acquire();
                success = true;
            } catch (InterruptedException e) {
                this.logInterruption(e);
            }
        }

        try {
            int priority = Process.getThreadPriority(Process.myTid());
            while (true) {
                app.measurement.PriorityTask task = (PriorityTask)this.taskQueue.poll();
                if (task != null) {
                    // High-priority tasks run at the priority the thread had on entry; others drop
                    // to the lower Android priority 10 until a later task resets it.
                    Process.setThreadPriority(task.highPriority ? priority : 10);
                    task.run();
                } else {
                    // Idle: wait up to 30 seconds for new work before releasing the thread.
                    synchronized (lock) {
                        // Re-checking under lock means a task added after poll returned null skips
                        // the 30 second wait, provided its producer calls wakeUp afterwards.
                        if (taskQueue.peek() == null) {
                            scheduler.awaitTasks();
                            try {
                                lock.wait(30000L);
                            } catch (InterruptedException e) {
                                logInterruption(e);
                            }
                        }
                    }

                    // The last emptiness check holds taskLock, which shutdown takes again
                    // reentrantly, so the decision to exit and the permit release happen in one
                    // critical section.
                    synchronized (scheduler.taskLock()) {
                        if (taskQueue.peek() == null) {
                            shutdown();
                            return;
                        }
                    }
                }
            }
        } finally {
            shutdown();
        }

    }
}
