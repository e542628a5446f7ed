package app.watchvideo

import app.list.diff.Emission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The watch-video grid's store of one dialog (WatchVideoFactory builds it, WatchVideoFragment reads
 * it): per TabKind the page state in pageMetas and the posts as versioned list emissions tagged with
 * the page generation. load fetches the first page once, refresh starts over, loadMore fetches the
 * next older page, retry repeats the failed stage, setQuery changes the search tab's query.
 * (The parked src/parked/java/app/watchvideo/Storage.java declares an older contract over
 * SyncSession/ItemFlow/FlowState, types nothing defines, that no caller fits.)
 */
interface Storage {
    val pageMetas: StateFlow<Map<TabKind, WatchVideoPageMeta>>

    fun emissions(kind: TabKind): Flow<Emission>

    fun load(kind: TabKind)

    fun refresh(kind: TabKind)

    fun loadMore(kind: TabKind)

    fun retry(kind: TabKind)

    fun setQuery(query: String)

    fun close()
}
