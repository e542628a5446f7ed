/*
 * Presents the entries of a MapStorage as a set view: membership is checked against its entries
 * map, iteration uses MapEntryIterator, and removal goes to its backing map by key.
 */
package app.mlkit.encoders;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class MapEntrySet extends AbstractSetView {
    final MapStorage map;

    MapEntrySet(MapStorage map) {
        this.map = map;
    }

    @Override
    final Map getMap() {
        return this.map;
    }

    @Override
    public final boolean contains(Object obj) {
        Collection collectionEntrySet = this.map.entries.entrySet();
        collectionEntrySet.getClass();
        try {
            return collectionEntrySet.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public final Iterator iterator() {
        return new MapEntryIterator(this.map);
    }

    @Override
    public final boolean remove(Object obj) {
        // Checking contains first means only entries that are present reach the cast and the
        // removal by key.
        if (!contains(obj)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        entry.getClass();
        MapSupport.access$52000(this.map.backingMap, entry.getKey());
        return true;
    }
}
