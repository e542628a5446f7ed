/*
 * Creates an empty PriorityQueue ordered by the given comparator, using the default initial
 * capacity.
 */
package app.measurement;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class PriorityQueueFactory {
    public static PriorityQueue create(Comparator comparator) {
        return new PriorityQueue(comparator);
    }
}
