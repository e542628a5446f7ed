/*
 * Walks the keys of a map whose values are collections, handing traversal to the map's entry
 * iterator and remembering the last entry returned. Removing through it deletes that entry from
 * the map and lowers the owning MapBackedMultimap's total size by the entry's collection size. It
 * also empties that collection, so each remove must follow its own call to next.
 */
package app.metrics.events;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class KeyIterator implements Iterator<Object> {
    public final Keys owner;

    public final Iterator<Map.Entry<Object, Collection<Object>>> entryIterator;

    /**
     * The last entry returned by next, or null before the first next and after each remove.
     */
    public Map.Entry<Object, Collection<Object>> currentEntry;

    public KeyIterator(Keys owner,
                       Iterator<Map.Entry<Object, Collection<Object>>> entryIterator) {
        this.owner = owner;
        this.entryIterator = entryIterator;
    }

    @Override
    public final boolean hasNext() {
        return entryIterator.hasNext();
    }

    @Override
    public final Object next() {
        currentEntry = entryIterator.next();
        return currentEntry.getKey();
    }

    @Override
    public final void remove() {
        Checks.checkState(
                currentEntry != null,
                "no calls to next() since the last call to remove()");

        // The collection is read before the entry is removed because its size feeds the total;
        // removing a key with 3 values from a total of 10 leaves 7.
        Collection<Object> collection = currentEntry.getValue();

        entryIterator.remove();
        // keep the multimap's total size in step with the removed values
        MapBackedMultimap owner = this.owner.owner;
        MapBackedMultimap.setTotalSize(owner,
                MapBackedMultimap.getTotalSize(owner) - collection.size());

        collection.clear();
        currentEntry = null;
    }
}
