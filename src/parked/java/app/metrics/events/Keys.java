/*
 * Presents the keys of a map from keys to value collections as a set view tied to a
 * MapBackedMultimap owner. Membership, equality and hashing defer to the map's own key set.
 * Removal, whether direct or through the view's KeyIterator, empties the removed collection and
 * lowers the owner's total value count by its size.
 */
package app.metrics.events;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class Keys extends TabKind {
    public final MapBackedMultimap owner;

    public Keys(MapBackedMultimap owner,
                Map<Object, Collection<Object>> map) {
        super(map);
        this.owner = owner;
    }

    @Override
    public final void clear() {
        // Passes this view's KeyIterator to SearchMeta.drain rather than clearing the map itself;
        // removals made through that iterator also lower the owner's total size.
        SearchMeta.drain(iterator());
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        return map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(Object value) {
        return this == value || map.keySet().equals(value);
    }

    @Override
    public final int hashCode() {
        return map.keySet().hashCode();
    }

    @Override
    public final Iterator<Object> iterator() {
        return new KeyIterator(this, map.entrySet().iterator());
    }

    @Override
    public final boolean remove(Object value) {
        // Returns true only when the key was present with at least one value. A key mapped to an
        // empty collection is still removed but reports false, and an absent key changes nothing.
        // For example, removing a key holding 2 values from a total of 5 leaves 3 and returns
        // true.
        Collection<Object> collection = (Collection<Object>) map.remove(value);
        if (collection != null) {
            int count = collection.size();
            collection.clear();

            // keep the multimap's total size in step with the removed values
            MapBackedMultimap owner = this.owner;
            MapBackedMultimap.setTotalSize(owner, MapBackedMultimap.getTotalSize(owner) - count);
            if (count > 0) {
                return true;
            }
        }
        return false;
    }
}
