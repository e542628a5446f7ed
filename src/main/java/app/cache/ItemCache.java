/*
 * Contract for id-keyed item stores: lookup, lazy creation, retire-then-remove eviction and bulk
 * clearing.
 */
package app.cache;

import app.cache.item.CachedItem;

/**
 * 缓存存储的统一接口。
 */
public interface ItemCache {
    CachedItem get(long itemId);

    void remove(long itemId);

    void clear();

    CachedItem getOrCreate(long itemId, int type, int targetWidth);

    void retire(long itemId);
}
