/*
 * Passes all four constructor arguments straight to WrappedList and adds Java's RandomAccess
 * marker, which signals fast indexed access to list algorithms.
 */
package app.metrics.events;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessPairList extends WrappedList implements RandomAccess {
    public RandomAccessPairList(MapBackedMultimap fieldDescriptor,
                                Object descriptor,
                                List<Object> messageList,
                                WrappedCollection fieldBinder) {
        super(fieldDescriptor, descriptor, messageList, fieldBinder);
    }
}
