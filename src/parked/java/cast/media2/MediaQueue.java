/*
 * Keeps a local copy of a cast session's queue item ids and fetches ids and items from the session
 * asynchronously through PendingResult callbacks. The constructor registers a listener on the
 * session, reads the current stream position and starts the first id fetch. Each kind of fetch
 * runs only while the stream position is nonzero and no fetch of the same kind is outstanding.
 * Pending inserts build up in a deque and go out together as one items fetch. If a fetch finishes
 * while inserts are still waiting, a retry is posted on a main-looper handler after 500 ms, and
 * resetQueue clears all local state and cancels outstanding work.
 */
package cast.media2;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.SparseIntArray;

import castcommon.ThreadChecks;
import cast.media.Logger2;
import cast.media.QueueUtils;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.cast.OoooOoo_2;

import java.util.Collections;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class MediaQueue {
    // Registered listeners; dispatching to any of them throws.
    public final Set listeners = Collections.synchronizedSet(new HashSet());
    public final Logger2 logger;
    public final RemoteMediaClient2 session;
    public final int batchSize;
    public final TimerTask retryTask;
    public final Handler handler;
    /**
     * Ordered queue item ids; indexById maps each id back to its position here and is rebuilt from
     * this list by rebuildIndex.
     */
    public List itemIds;
    public final SparseIntArray indexById;
    /**
     * Non-null while an id fetch is in flight; fetchItemIds will not start another until the
     * callback or cancelItemIdsFetch sets it back to null.
     */
    public PendingResult pendingIdsFetch;
    /**
     * Captured once in the constructor; zero makes both fetchItemIds and flushPendingInserts
     * return without doing anything.
     */
    public long streamPosition;
    public final List items;
    public LruCache cache;
    /**
     * Non-null while an items fetch is in flight, which stops flushPendingInserts from starting a
     * second one.
     */
    public PendingResult pendingItemsFetch;
    /**
     * Item ids waiting to be fetched; flushPendingInserts sends them all in one request and then
     * empties the deque.
     */
    public final Deque pendingInserts;


    public MediaQueue(RemoteMediaClient2 session, int pageSize, int maxSize) {
        logger = new Logger2("MediaQueue");
        // Bound to the main looper so posted retries run on the main thread, which fetchItemIds
        // asserts.
        handler = new OoooOoo_2(Looper.getMainLooper());
        retryTask = new CastTimerTask(MediaQueue.this);
        this.session = session;
        batchSize = Math.max(20, 1);
        items = new ArrayList(); itemIds = new ArrayList(); indexById = new SparseIntArray();

        pendingInserts = new ArrayDeque(20);

        session.addListener(new QueueClientListener(this));
        createCache(20);

        // Must be set before fetchItemIds, which does nothing while the position is zero.
        streamPosition = getStreamPosition();
        fetchItemIds();
    }

    public static void notifyQueueReset(MediaQueue queue) {
        queue.notifyItemsCleared();
    }

    public static long streamPositionOf(MediaQueue queue) {
        return queue.getStreamPosition();
    }

    public static Logger2 loggerOf(MediaQueue queue) {
        return queue.logger;
    }

    public static void dispatchItemsChanged(MediaQueue queue) {
        queue.notifyItemsChanged();
    }

    public static void dispatchItemsRemovedAll(MediaQueue queue) {
        queue.notifyItemsRemovedAll();
    }

    /**
     * Clears and repopulates the map, for example ids [7, 3, 9] give 7→0, 3→1, 9→2; if an id
     * appears twice, put overwrites it, so the later index wins.
     */
    public static void rebuildIndex(MediaQueue queue) {
        queue.indexById.clear();

        for(int i = 0; i < queue.itemIds.size(); ++i) {
            int itemId = (Integer)queue.itemIds.get(i);
            queue.indexById.put(itemId, i);
        }

    }

    public static void notifyItemsUpdated(MediaQueue queue, int[] itemIds) {
        synchronized(queue.listeners) {
            Iterator iterator = queue.listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }

        }
    }

    public static void notifyItemsMoved(MediaQueue queue, int fromIndex, int toIndex) {
        synchronized(queue.listeners) {
            Iterator iterator = queue.listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }

        }
    }

    public static void notifyItemsAdded(MediaQueue queue, List itemIds, int insertBefore) {
        synchronized(queue.listeners) {
            Iterator iterator = queue.listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }

        }
    }

    public static void notifyItemIdsUpdated(MediaQueue queue, int[] ids) {
        queue.notifyItemIdsChanged(ids);
    }


    /**
     * Returns without acting when the deque is empty, an items fetch is already in flight or the
     * stream position is zero. The ids then stay queued for a later call, because the deque is
     * cleared only after a fetch has started.
     */
    public static void flushPendingInserts(MediaQueue queue) {
        if (!queue.pendingInserts.isEmpty() && queue.pendingItemsFetch == null) {
            if (queue.streamPosition != 0L) {
                queue.pendingItemsFetch = queue.session.fetchQueueItems(QueueUtils.toIntArray(queue.pendingInserts));
                // Forwards the result to onQueueItemsFetched, which resets pendingItemsFetch so
                // the next flush can proceed.
                queue.pendingItemsFetch.setResultCallback((result) -> {
                    queue.onQueueItemsFetched((RemoteMediaClient2.ResultCallbacks) result);
                });
                queue.pendingInserts.clear();
            }
        }
    }

    /**
     * Listeners hear about the clear before any state is wiped. The retry and both fetches are
     * then cancelled, which sets their fields to null so the next fetch calls are not blocked.
     */
    public final void resetQueue() {
        notifyItemsCleared();
        itemIds.clear();
        indexById.clear();
        cache.evictAll();
        items.clear();
        cancelRetry();
        pendingInserts.clear();
        cancelItemIdsFetch();
        cancelItemsFetch();
        notifyItemsRemovedAll();
        notifyItemsChanged();
    }

    /**
     * A nonzero status code is only logged. Either way the in-flight marker is cleared, and
     * inserts that arrived meanwhile are handled by a delayed retry rather than a fetch right
     * away.
     */
    public final void onQueueItemsFetched(RemoteMediaClient2.ResultCallbacks result) {
        Status status = result.getStatus();
        int statusCode = status.getStatusCode();
        if (statusCode != 0) {

            logger.warn(String.format("Error fetching queue items, statusCode=%s, statusMessage=%s", statusCode, status.getStatusMessage()));

        }

        pendingItemsFetch = null;
        if (!pendingInserts.isEmpty()) {
            scheduleRetry();
        }
    }

    /**
     * Same handling as onQueueItemsFetched, but for the id fetch: log on a nonzero status, clear
     * the marker, and retry if inserts are still waiting.
     */
    public final void onItemIdsFetched(RemoteMediaClient2.ResultCallbacks result) {
        Status status = result.getStatus();
        int statusCode = status.getStatusCode();
        if (statusCode != 0) {

            logger.warn(String.format("Error fetching queue item ids, statusCode=%s, statusMessage=%s", statusCode, status.getStatusMessage()));

        }

        pendingIdsFetch = null;
        if (!pendingInserts.isEmpty()) {
            scheduleRetry();
        }
    }

    public final void fetchItemIds() {
        ThreadChecks.checkMainThread("Must be called from the main thread.");
        if (streamPosition != 0L && pendingIdsFetch == null) {
            // The guard above already ensures no id fetch is pending, so this call changes
            // nothing; the next line abandons any items fetch still outstanding before the ids are
            // requested again.
            cancelItemIdsFetch();
            cancelItemsFetch();
            pendingIdsFetch = session.fetchQueueItemIds();
            pendingIdsFetch.setResultCallback((result) -> {
                onItemIdsFetched((RemoteMediaClient2.ResultCallbacks) result);
            });

        }
    }

    public final long getStreamPosition() {
        MediaStatus mediaStatus = session.getMediaStatus();
        // Returns 0 when the session has no media status or when zzd() reports true; otherwise
        // returns o000Ooo().
        return mediaStatus != null && !mediaStatus.zzd() ? mediaStatus.o000Ooo() : 0L;
    }

    /**
     * Cancels and clears the field so the guard in fetchItemIds lets a new request through; a
     * second call finds null and does nothing.
     */
    public final void cancelItemIdsFetch() {
        if (pendingIdsFetch != null) {
            pendingIdsFetch.cancel();
            pendingIdsFetch = null;
        }

    }

    public final void cancelRetry() {
        handler.removeCallbacks(retryTask);
    }

    // Retries the pending item fetch after a short delay.
    public final void scheduleRetry() {
        // Removing the earlier post keeps at most one retry pending, and each call pushes the
        // retry to 500 ms after the latest call.
        cancelRetry();
        handler.postDelayed(retryTask, 500L);
    }


    /**
     * Cancels and clears the field so flushPendingInserts can start a new items fetch.
     */
    public final void cancelItemsFetch() {
        if (pendingItemsFetch != null) {
            pendingItemsFetch.cancel();
            pendingItemsFetch = null;
        }

    }

    public final void notifyItemsCleared() {
        synchronized(listeners) {
            Iterator iterator = listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }

        }
    }

    public final void notifyItemsChanged() {
        synchronized(listeners) {
            Iterator iterator = listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }

        }
    }


    /**
     * Replaces the cache with a new MediaQueueItemCache of the given size, so anything held in the
     * old one is no longer used.
     */
    public final void createCache(int size) {
        cache = new MediaQueueItemCache(this, size);
    }

    public final void notifyItemsRemovedAll() {
        synchronized(listeners) {
            Iterator iterator = listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }
        }
    }

    public final void notifyItemIdsChanged(int[] ids) {
        synchronized(listeners) {
            Iterator iterator = listeners.iterator();

            if (iterator.hasNext()) {
                android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
                throw null;
            }
        }
    }
}
