/*
 * Receives media status callbacks and forwards each one to every listener registered on the
 * wrapped RemoteMediaClient2. The listener collection is fetched from the client on every event,
 * not cached. Status, metadata, preload, queue-status and ad-break events first walk the client's
 * pending requests and only then notify listeners. Status and metadata events also call syncState
 * first, so the client's session is resolved before anything else runs for that event. The client
 * reference is the only state this class holds.
 */
package cast.media2;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaQueueItem;

import cast.media.MediaStatusListener;

import java.util.Iterator;
import java.util.List;

/**
 * Forwards media status events to the listeners registered on the client.
 */
public final class MediaEventDispatcher implements MediaStatusListener {
    /**
     * Client whose listeners and pending requests every callback reads; it is assigned once in the
     * constructor and never changed.
     */
    public final RemoteMediaClient2 client;

    public MediaEventDispatcher(RemoteMediaClient2 client, CastSessionHolder sessionHolder){
        this.client = client;
    }

    @Override
    public final void onItemsInserted(int[] itemIds, int response) {
        // The listener collection is fetched through the static accessor for each event rather
        // than held here, so each event reads whatever the client holds at that moment.
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onItemsUpdated(itemIds, response);
        }
    }

    @Override
    public final void onItemsRemoved(int[] itemIds) {
        // Every listener receives the same array instance, so changes one listener makes to it are
        // visible to the listeners called after it.
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onItemsRemoved(itemIds);
        }
    }

    @Override
    public final void onItemsUpdated(int[] itemIds) {
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onItemsInserted(itemIds);
        }
    }

    @Override
    public final void onMediaError(MediaError error) {
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onMediaError(error);
        }
    }

    @Override
    public final void onItemsReordered(int[] itemIds) {
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onItemsReordered(itemIds);
        }
    }

    @Override
    public final void onItemsLoaded(MediaQueueItem[] itemList) {
        // All listeners share one array reference, and it is forwarded under the name
        // onQueueItemsLoaded.
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onQueueItemsLoaded(itemList);
        }
    }

    @Override
    public final void onQueueChanged(List<MediaQueueItem> items, List<Integer> insertedItemIds, int position) {
        // The item list, the inserted ids and the position are passed through unchanged, with no
        // copying or validation here.
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onQueueUpdated(items, insertedItemIds, position);
        }
    }

    /**
     * Delegates to the client's static resolveSession. Both onMetadataChanged and onStatusChanged
     * call it before touching pending requests or listeners.
     */
    public final void syncState() {
        RemoteMediaClient2.resolveSession(this.client);
    }

    @Override
    public final void onAdBreakStatusChanged() {
        Iterator iterator = RemoteMediaClient2.getPendingRequests(this.client).iterator();
        while (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            throw null;
        }
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onAdBreakStatusUpdated();
        }
    }

    @Override
    public final void onMetadataChanged() {
        // Metadata changes resolve the session first but, unlike onStatusChanged, leave pending
        // results in place.
        syncState();
        Iterator iterator = RemoteMediaClient2.getPendingRequests(this.client).iterator();
        while (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            throw null;
        }
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onMetadataUpdated();
        }
    }

    @Override
    public final void onPreloadStatusChanged() {
        Iterator iterator = RemoteMediaClient2.getPendingRequests(this.client).iterator();
        while (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            throw null;
        }
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onPreloadStatusUpdated();
        }
    }

    @Override
    public final void onQueueStatusChanged() {
        Iterator iterator = RemoteMediaClient2.getPendingRequests(this.client).iterator();
        while (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            throw null;
        }
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onQueueStatusUpdated();
        }
    }

    @Override
    public final void onCastProgress() {
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onQueueEmptied();
        }
    }

    @Override
    public final void onStatusChanged() {
        // The order matters here. The session is resolved first, then the client's pending results
        // are cancelled, and only after that are pending requests walked and listeners told.
        // Listeners therefore run after both earlier steps have completed.
        syncState();
        RemoteMediaClient2.cancelPendingResults(this.client);
        Iterator iterator = RemoteMediaClient2.getPendingRequests(this.client).iterator();
        while (iterator.hasNext()) {
            android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
            throw null;
        }
        for (RemoteMediaClient2.Listener listener : RemoteMediaClient2.getListeners(this.client)) {
            listener.onStatusUpdated();
        }
    }
}
