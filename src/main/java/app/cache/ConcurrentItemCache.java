/*
 * Keeps live items keyed by id in a concurrent map and releases each one when it is dropped.
 * Eviction takes two steps: retire records the current instance, then remove evicts and releases
 * it. getOrCreate and clear also release the items they discard.
 */
package app.cache;

import java.util.concurrent.ConcurrentHashMap;

import java.util.LinkedHashSet;
import java.util.Set;

import app.cache.item.CachedItem;

/**
 * 多线程环境下的缓存实现，使用 ConcurrentHashMap。
 */
public final class ConcurrentItemCache implements ItemCache {
    private final ConcurrentHashMap<Long, CachedItem> objects = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, CachedItem> retired = new ConcurrentHashMap<>();

    @Override
    public CachedItem get(long itemId) {
        return objects.get(itemId);
    }

    @Override
    public void remove(long itemId) {
        // Only an id that was passed to retire beforehand is evicted; for any other id, remove
        // does nothing.
        CachedItem pending = retired.remove(itemId);
        if (pending == null) return;
        // The two-argument remove evicts only while the live entry is still the instance recorded
        // at retire time, so a newer item stored under the same id survives and is not released.
        if (objects.remove(itemId, pending)) {
            pending.release();
        }
    }

    @Override
    public void clear() {
        // The values are copied before the maps are emptied, so each distinct item is released
        // once afterwards.
        Set<CachedItem> pending = new LinkedHashSet<>(objects.values());
        objects.clear();
        retired.clear();
        for (CachedItem item : pending) {
            item.release();
        }
    }

    @Override
    public CachedItem getOrCreate(long itemId, int type, int targetWidth) {
        CachedItem existing = objects.get(itemId);
        if (existing != null) {
            return existing;
        }
        CachedItem candidate = new CachedItem(type, itemId, targetWidth);
        // If another thread inserted first, putIfAbsent returns that item, and the local candidate
        // is released. Every caller for an id therefore gets one shared instance.
        CachedItem raced = objects.putIfAbsent(itemId, candidate);
        if (raced != null) {
            candidate.release();
            return raced;
        }
        return candidate;
    }

    @Override
    public void retire(long itemId) {
        CachedItem reference = objects.get(itemId);
        if (reference == null) return;
        retired.put(itemId, reference);
    }
}
