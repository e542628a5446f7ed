/*
 * Creates threads through the JDK default factory, wraps each task so it first resets the thread
 * priority, and gives every new thread the same fixed name.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import api.client.Preconditions;

/**
 * A ThreadFactory which sets the name on new threads.
 */
public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();;
    public final String name;

    public NamedThreadFactory(String name) {
        Preconditions.requireNonNullWithObject(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = defaultFactory.newThread(new PriorityRunnable(r, 0));
        // Every thread from this factory gets this one name, with no numbering to tell threads
        // apart.
        t.setName(name);
        return t;
    }
}
