package app.watchvideo

import app.list.diff.Emission
import app.messagefilter.MessageShieldService
import com.lanmerex.watchvideo.WatchVideoTelegramDataException
import dispatch.DispatcherSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessageObject

/**
 * The Storage of one dialog's watch-video grid (WatchVideoFactory builds it). Each TabKind is a page
 * session: the dialog's photo and video messages from the client (SEARCH with its query), newest
 * first, a page of PAGE_SIZE at a time, older pages by the smallest loaded id. After every page the
 * loaded messages go through the classifier (ads are left out) and the page maker, and the posts are
 * published as a Snapshot tagged with the session generation, after the meta that names it. A first
 * load or a refresh starts a new generation; a failed stage leaves its error in the meta for retry.
 * The state lives on the main thread; the shield service is the one the classifier reads.
 */
internal class SearchRepository(
    account: Int,
    private val peerId: Long,
    private val client: TelegramVideoSource,
    private val classifier: MessageClassifier,
    private val pageMaker: WatchVideoPageMaker,
    shield: MessageShieldService,
    private val dispatchers: DispatcherSet,
) : Storage {

    private class Session(val kind: TabKind) {
        var query = ""
        var generation = 0L
        var version = 0L
        val messages = ArrayList<MessageObject>()
        var nextOffsetId = 0
        var loaded = false
        var end = false
        var stage: SyncMode? = null
        var error: WatchVideoPageError? = null
        var job: Job? = null
        val flow = MutableSharedFlow<Emission>(replay = 1, extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val cache = ClassifierResultCache()
    private val sessions = TabKind.values().associateWith { Session(it) }
    private val metas = MutableStateFlow(sessions.mapValues { meta(it.value) })

    override val pageMetas: StateFlow<Map<TabKind, WatchVideoPageMeta>> = metas

    override fun emissions(kind: TabKind): Flow<Emission> = sessions.getValue(kind).flow

    override fun load(kind: TabKind) {
        val session = sessions.getValue(kind)
        if (session.loaded || session.stage != null) {
            return
        }
        start(session, SyncMode.INITIAL)
    }

    override fun refresh(kind: TabKind) {
        start(sessions.getValue(kind), SyncMode.REFRESH)
    }

    override fun loadMore(kind: TabKind) {
        val session = sessions.getValue(kind)
        if (!session.loaded || session.end || session.stage != null) {
            return
        }
        start(session, SyncMode.LOAD_MORE)
    }

    override fun retry(kind: TabKind) {
        val session = sessions.getValue(kind)
        val stage = session.error?.stage ?: return
        start(session, if (stage == SyncMode.LOAD_MORE && !session.loaded) SyncMode.INITIAL else stage)
    }

    /** A new query drops the search session's pages and starts a new generation with no posts. */
    override fun setQuery(query: String) {
        val session = sessions.getValue(TabKind.SEARCH)
        if (session.query == query) {
            return
        }
        session.job?.cancel()
        session.query = query
        session.generation += 1
        session.messages.clear()
        session.nextOffsetId = 0
        session.loaded = false
        session.end = false
        session.stage = null
        session.error = null
        publishMeta()
        session.flow.tryEmit(Emission.Snapshot(++session.version, emptyList(), session.generation))
    }

    override fun close() {
        scope.cancel()
    }

    private fun start(session: Session, mode: SyncMode) {
        // The search tab has nothing to fetch without a query.
        if (session.kind == TabKind.SEARCH && session.query.isBlank()) {
            return
        }
        session.job?.cancel()
        if (mode != SyncMode.LOAD_MORE) {
            session.generation += 1
        }
        session.stage = mode
        session.error = null
        publishMeta()
        val generation = session.generation
        val offsetId = if (mode == SyncMode.LOAD_MORE) session.nextOffsetId else 0
        session.job = scope.launch {
            try {
                val page = client.load(peerId, session.query, offsetId, 0, PAGE_SIZE)
                val messages = ArrayList<MessageObject>()
                if (mode == SyncMode.LOAD_MORE) {
                    messages.addAll(session.messages)
                }
                messages.addAll(page.messages)
                val decision = withContext(dispatchers.io) { classifier.classifyMessages(messages, cache) }
                val posts = withContext(dispatchers.default) { pageMaker.buildWatchVideoPages(messages, decision) }
                session.messages.clear()
                session.messages.addAll(messages)
                session.nextOffsetId = page.messages.minOfOrNull { it.id } ?: offsetId
                session.end = page.rawCount < PAGE_SIZE
                session.loaded = true
                session.stage = null
                publishMeta()
                session.flow.emit(Emission.Snapshot(++session.version, posts, generation))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                session.stage = null
                session.error = WatchVideoPageError(mode, true, (e as? WatchVideoTelegramDataException)?.silent == true)
                publishMeta()
            }
        }
    }

    private fun publishMeta() {
        metas.value = sessions.mapValues { meta(it.value) }
    }

    /** The open boundary is the group of the oldest loaded message while older pages remain. */
    private fun meta(session: Session): WatchVideoPageMeta {
        val oldest = session.messages.lastOrNull()
        val boundary = if (oldest != null && !session.end && session.error == null) MessageIdentity.RESOLVER.resolve(oldest) else null
        return WatchVideoPageMeta(
            session.kind,
            session.query,
            session.generation,
            session.stage == SyncMode.INITIAL,
            session.stage == SyncMode.REFRESH,
            session.stage == SyncMode.LOAD_MORE,
            session.loaded && session.end,
            boundary,
            session.error,
        )
    }

    companion object {
        const val PAGE_SIZE = 40
    }
}
