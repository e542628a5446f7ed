package org.telegram.messenger;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Measures a load made of several steps (one request each): start gives a step's Task, done ends
 * it, and finish writes the steps and the whole load's time to the log.
 */
public class Timer {

    private final String name;
    private final long startTime = SystemClock.elapsedRealtime();
    private final ArrayList<Task> tasks = new ArrayList<>();

    public Timer(String name) {
        this.name = name;
    }

    /** A step of this load, running from now until done. */
    public synchronized Task start(String step) {
        Task task = new Task(step);
        tasks.add(task);
        return task;
    }

    /** Logs each step's time (a step not done yet shows as running) and the time since the load began. */
    public synchronized void finish() {
        StringBuilder log = new StringBuilder(name).append(": ");
        for (Task task : tasks) {
            log.append(task.step).append(' ').append(task.time < 0 ? "running" : task.time + "ms").append(", ");
        }
        FileLog.d(log.append("total ").append(SystemClock.elapsedRealtime() - startTime).append("ms").toString());
    }

    public static class Task {
        final String step;
        final long begin = SystemClock.elapsedRealtime();
        /** The step's time in ms once done, -1 before. */
        volatile long time = -1;

        Task(String step) {
            this.step = step;
        }

        public void done() {
            time = SystemClock.elapsedRealtime() - begin;
        }
    }
}
