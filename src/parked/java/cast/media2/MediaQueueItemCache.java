/*
 * LRU cache keyed by queue item id. When an entry falls out because the cache is full, its id is
 * appended to the queue's items list.
 */
package cast.media2;

import android.util.LruCache;

import com.google.android.gms.cast.MediaQueueItem;

import api.client.Preconditions;

/**
 * LRU cache of queue items; the ids of evicted entries are added to the queue's item list.
 */
public final class MediaQueueItemCache extends LruCache {
    public final MediaQueue controller;

    public MediaQueueItemCache(MediaQueue controller, int maxSize) {
        super(maxSize);
        this.controller = controller;
    }

    @Override
    public final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        Integer itemId = (Integer) key;
        MediaQueueItem oldItem = (MediaQueueItem) oldValue;
        MediaQueueItem newItem = (MediaQueueItem) newValue;
        // Only size-driven evictions are recorded. Explicit removals and replacements by put
        // arrive with evicted false and leave items unchanged.
        if (evicted) {
            Preconditions.checkNotNull(this.controller.items);
            this.controller.items.add(itemId);
        }
    }
}
