/*
 * Runs searches over the account's search services. startExecution asks every active service plus
 * the built-in fallback (the backend's /discovery/search) for one query (a search bot through a
 * TelegramBotSearchService); each service has a loader
 * whose state lists its sessions (one per execution), paged with loadMore, restarted with refresh or
 * retry. executions lists the live executions; updateTime moves whenever the service list changes,
 * which tells an open search screen its results are out of date.
 */
package searchcomponents

import app.bot.session.ChatType
import app.bot.session.NoOpRiskControlPipeline
import app.bot.session.PagerAction
import app.bot.session.ParserRulesDefaults
import app.bot.session.ProviderType
import app.bot.session.SearchServiceConfig
import app.bot.session.SearchServiceType
import app.bot.session.SearchSession as BotSession
import app.bot.session.SearchState
import app.bot.session.ServiceMode
import app.bot.session.SessionOptions
import app.bot.session.TelegramBotSearchService
import app.di.ServiceLocator
import app.search.api.SearchApi
import app.search2.SearchServiceSessionRef
import app.search2.UnifiedSearchResultItem
import com.lanmerex.explore.bean.ExploreSearchRequest
import dispatch.DispatcherSet
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.FileLog
import searchservice.SearchExecution
import searchservice.ServiceSession

class SearchServiceRepository(
    private val settings: SearchSettingsStore,
    private val dispatchers: DispatcherSet,
    private val accountId: Int = 0,
    private val fallbackSearch: suspend (query: String, offset: Int, limit: Int) -> Page = ::searchBackend,
) {
    /** One page of a service's answer; cursor is where the next page starts. */
    data class Page(val items: List<UnifiedSearchResultItem>, val cursor: String?, val hasMore: Boolean)

    /** A service's sessions, one per execution that asked it. */
    data class LoaderState(val sessions: List<ServiceSession>)

    inner class ServiceLoader(val serviceId: String, private val botUsername: String?) {
        private val mutableState = MutableStateFlow(LoaderState(emptyList()))
        val state: StateFlow<LoaderState> = mutableState.asStateFlow()
        internal val queries = HashMap<String, String>()
        internal val jobs = HashMap<String, Job>()

        internal fun session(sessionId: String) = mutableState.value.sessions.firstOrNull { it.sessionId == sessionId }

        internal fun put(session: ServiceSession) {
            val sessions = mutableState.value.sessions
            val index = sessions.indexOfFirst { it.sessionId == session.sessionId }
            mutableState.value = LoaderState(
                if (index < 0) sessions + session else sessions.toMutableList().also { it[index] = session }
            )
        }

        internal fun drop(sessionId: String) {
            jobs.remove(sessionId)?.cancel()
            bot?.remove(sessionId)
            queries.remove(sessionId)
            mutableState.value = LoaderState(mutableState.value.sessions.filter { it.sessionId != sessionId })
        }

        /** Fetches the page after the session's current one (page 1 for a new session). */
        internal fun fetch(sessionId: String, append: Boolean) {
            val query = queries[sessionId] ?: return
            val previous = session(sessionId)
            val base = if (append && previous != null) previous else null
            put(
                ServiceSession(
                    sessionId, SearchState.SEARCHING, base?.items ?: emptyList(), base?.page ?: 0L,
                    base?.cursor, base?.hasMore ?: false,
                )
            )
            jobs[sessionId]?.cancel()
            jobs[sessionId] = scope.launch {
                try {
                    val page = searchPage(sessionId, query, base?.cursor)
                    val items = page.items.map { it.copy(serviceId = serviceId, sessionId = sessionId) }
                    put(
                        ServiceSession(
                            sessionId, SearchState.RESULT_READY, (base?.items ?: emptyList()) + items,
                            (base?.page ?: 0L) + 1, page.cursor, page.hasMore,
                        )
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    FileLog.e("search service $serviceId failed", e)
                    val current = session(sessionId) ?: return@launch
                    put(current.copy(state = SearchState.FAILED))
                }
            }
        }

        /** A search bot's service: the query goes to the bot, its answer's links are the page. */
        private val bot = botUsername?.let {
            TelegramBotSearchService(
                accountId,
                SearchServiceConfig(null, serviceId, it, SearchServiceType.TELEGRAM_BOT, ServiceMode.CUSTOM, it, 0, ParserRulesDefaults.localDefault()),
                { _, _ -> },
                dispatchers,
            )
        }

        private suspend fun searchPage(sessionId: String, query: String, cursor: String?): Page {
            val bot = bot ?: return withContext(dispatchers.io) { fallbackSearch(query, cursor?.toIntOrNull() ?: 0, PAGE_SIZE) }
            // A first page asks the bot anew; a later one presses the answer's next-page button.
            if (cursor == null) {
                bot.remove(sessionId)
                bot.add(BotSession(sessionId, query), SessionOptions(NoOpRiskControlPipeline))
            }
            val shown = bot.state.value.sessions.firstOrNull { it.id == sessionId }?.results?.size ?: 0
            if (!(if (cursor == null) bot.start(sessionId) else bot.performAction(sessionId, PagerAction.NEXT_PAGE))) {
                throw IllegalStateException("@$botUsername refused the page")
            }
            val done = bot.state.first { state -> state.sessions.firstOrNull { it.id == sessionId }?.stage != SearchState.SEARCHING }
                .sessions.firstOrNull { it.id == sessionId } ?: throw CancellationException("session dropped")
            if (done.stage != SearchState.RESULT_READY) {
                throw IllegalStateException(done.failure?.message ?: "@$botUsername: ${done.stage}")
            }
            val items = done.results.drop(shown).map {
                UnifiedSearchResultItem(it.key, serviceId, sourceKind = it.provider, peerId = it.peerId, title = it.title, username = it.username, description = it.description, type = it.type)
            }
            return Page(items, if (done.hasMore) "next" else null, done.hasMore)
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val loaders = LinkedHashMap<String, ServiceLoader>()
    private val loaderBots = HashMap<String, String?>()
    private val selected = HashMap<String, String>()
    private val mutableExecutions = MutableStateFlow<List<SearchExecution>>(emptyList())
    private val mutableUpdateTime = MutableStateFlow(0L)
    private var activeExecutionId: String? = null

    val executions: StateFlow<List<SearchExecution>> = mutableExecutions.asStateFlow()

    val updateTime: StateFlow<Long> = mutableUpdateTime.asStateFlow()

    init {
        scope.launch {
            settings.manager.stateFlow.map { state -> state.activeEntries.map { it.id to it.botUsername } }
                .distinctUntilChanged()
                .drop(1)
                .collect { mutableUpdateTime.value = System.currentTimeMillis() }
        }
    }

    /** Starts one search over the active services and the fallback; null for a blank query. */
    fun startExecution(query: String): SearchExecution? {
        val text = query.trim()
        if (text.isEmpty()) {
            return null
        }
        val executionId = UUID.randomUUID().toString()
        val services = settings.activeEntries.map { entry ->
            SearchExecution.Service("bot_${entry.id}", entry.name) to entry.botUsername
        }
        val sessionId = executionId
        val refs = services.map { (service, _) -> SearchServiceSessionRef(service.serviceId, sessionId) }
        val fallback = SearchServiceSessionRef(FALLBACK_SERVICE_ID, sessionId)
        val execution = SearchExecution(executionId, text, services.map { it.first }, refs, fallback)
        activeExecutionId = executionId
        mutableExecutions.value = mutableExecutions.value + execution
        for ((service, botUsername) in services) {
            val loader = loaders[service.serviceId]?.takeIf { loaderBots[service.serviceId] == botUsername }
                ?: ServiceLoader(service.serviceId, botUsername).also {
                    loaders[service.serviceId] = it
                    loaderBots[service.serviceId] = botUsername
                }
            start(loader, sessionId, text)
        }
        start(loaders.getOrPut(FALLBACK_SERVICE_ID) { ServiceLoader(FALLBACK_SERVICE_ID, null) }, sessionId, text)
        return execution
    }

    private fun start(loader: ServiceLoader, sessionId: String, query: String) {
        loader.queries[sessionId] = query
        loader.fetch(sessionId, append = false)
    }

    fun loaderFor(serviceId: String): ServiceLoader? = loaders[serviceId]

    /** Asks for the next page; false when the session has no more or is busy. */
    fun loadMore(serviceId: String, sessionId: String): Boolean {
        val loader = loaders[serviceId] ?: return false
        val session = loader.session(sessionId) ?: return false
        if (!session.hasMore || session.state == SearchState.SEARCHING) {
            return false
        }
        loader.fetch(sessionId, append = true)
        return true
    }

    /** Runs the session's query again from the first page; false for an unknown session. */
    fun refresh(serviceId: String, sessionId: String): Boolean {
        val loader = loaders[serviceId] ?: return false
        if (loader.session(sessionId) == null || !loader.queries.containsKey(sessionId)) {
            return false
        }
        loader.fetch(sessionId, append = false)
        return true
    }

    /** Retries a session that failed, timed out or was closed, keeping the pages it has. */
    fun retry(serviceId: String, sessionId: String): Boolean {
        val loader = loaders[serviceId] ?: return false
        val session = loader.session(sessionId) ?: return false
        if (session.state == SearchState.SEARCHING || session.state == SearchState.RESULT_READY) {
            return false
        }
        loader.fetch(sessionId, append = session.page > 0)
        return true
    }

    fun setSelectedService(executionId: String, serviceId: String) {
        selected[executionId] = serviceId
        // A page paused while off screen resumes when it is chosen.
        val loader = loaders[serviceId] ?: return
        val session = loader.session(sessionIdOf(executionId, serviceId) ?: return) ?: return
        if (session.state == SearchState.IDLE) {
            loader.fetch(session.sessionId, append = session.page > 0)
        }
    }

    /** Stops the current execution's running requests; their sessions end CLOSED. */
    fun cancelActiveSearch() {
        val executionId = activeExecutionId ?: return
        forEachSession(executionId) { loader, session ->
            if (session.state == SearchState.SEARCHING) {
                loader.jobs.remove(session.sessionId)?.cancel()
                loader.put(session.copy(state = SearchState.CLOSED))
            }
        }
    }

    /** Stops running requests while the screen is hidden; setSelectedService or retry resumes them. */
    fun pause(executionId: String) {
        forEachSession(executionId) { loader, session ->
            if (session.state == SearchState.SEARCHING) {
                loader.jobs.remove(session.sessionId)?.cancel()
                loader.put(session.copy(state = SearchState.IDLE))
            }
        }
    }

    /** Forgets an execution: its requests stop and its sessions leave every loader. */
    fun release(executionId: String) {
        val execution = mutableExecutions.value.firstOrNull { it.executionId == executionId } ?: return
        for (ref in execution.sessionRefs + listOfNotNull(execution.fallbackSession)) {
            loaders[ref.serviceId]?.drop(ref.sessionId)
        }
        selected.remove(executionId)
        if (activeExecutionId == executionId) {
            activeExecutionId = null
        }
        mutableExecutions.value = mutableExecutions.value.filter { it.executionId != executionId }
    }

    private fun sessionIdOf(executionId: String, serviceId: String): String? {
        val execution = mutableExecutions.value.firstOrNull { it.executionId == executionId } ?: return null
        return (execution.sessionRefs + listOfNotNull(execution.fallbackSession))
            .firstOrNull { it.serviceId == serviceId }?.sessionId
    }

    private fun forEachSession(executionId: String, action: (ServiceLoader, ServiceSession) -> Unit) {
        val execution = mutableExecutions.value.firstOrNull { it.executionId == executionId } ?: return
        for (ref in execution.sessionRefs + listOfNotNull(execution.fallbackSession)) {
            val loader = loaders[ref.serviceId] ?: continue
            val session = loader.session(ref.sessionId) ?: continue
            action(loader, session)
        }
    }

    companion object {
        const val FALLBACK_SERVICE_ID = "built_in_fallback"
        private const val PAGE_SIZE = 20

        /** The built-in search: the backend's /discovery/search over channels, groups and bots. */
        private suspend fun searchBackend(query: String, offset: Int, limit: Int): Page {
            val api = ServiceLocator.getService(SearchApi::class.java) as SearchApi
            val response = api.search(ExploreSearchRequest(query, "all", false, offset, limit))
            val items = response.sessions.orEmpty().flatMap { category ->
                category.sessionList.orEmpty().map { session ->
                    UnifiedSearchResultItem(
                        resultKey = "${category.category}:${session.linkName}",
                        serviceId = FALLBACK_SERVICE_ID,
                        sourceKind = ProviderType.FALLBACK,
                        title = session.name,
                        username = session.linkName,
                        description = session.desc,
                        verified = session.verified,
                        type = when (category.category) {
                            "channel" -> ChatType.CHANNEL
                            "group" -> ChatType.GROUP
                            "bot" -> ChatType.BOT
                            else -> ChatType.UNKNOWN
                        },
                        memberCount = session.memberCnt.toLong(),
                    )
                }
            }
            return Page(items, response.next.toString(), response.hasMore)
        }
    }
}
