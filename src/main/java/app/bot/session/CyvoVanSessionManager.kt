/*
 * Coordinates one account's search across configured bot services. startSearch registers an
 * execution and returns at once, while a background job loads risk-control settings and the bot
 * list, checks which bots the user has blocked, and creates one session per service. Sessions then
 * run one at a time until one yields results or all end, and the built-in fallback service runs
 * after that. Services report changes through onConnected, which moves the execution forward, and
 * publishServices pushes finished executions to candidatesFlow. Each execution is an immutable
 * SearchRef in executionsById, replaced by copy on every change, and display events go through a
 * channel to a background consumer that reports new bot peers.
 */
package app.bot.session

import com.lanmerex.search.domain.CyvoVanParserRules
import app.api.search.SearchEntitiesApi
import dispatch.DispatcherSet
import app.di.AppComponents
import app.cyvovan.SearchEntryManager
import app.model.tree.CompiledPhrases
import app.model.tree.PhraseMatcher
import app.search2.SearchServiceSessionRef as SessionRef
import searchservice.SearchExecution
import app.bot.session.SearchState as SearchStatus
import app.bot.session.PagerAction as SessionAction
import app.bot.session.ChatType as ResultType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.resume

internal class CyvoVanSessionManager(
    private val accountId: Int,
    private val cyvoVanManageService: SearchEntryManager,
    private val searchEntitiesApi: SearchEntitiesApi,
    private val store: ProviderHolder = SessionStateHolder(),
    private val fallbackAdapterFactory: () -> SearchResultSink,
    private val dispatchers: DispatcherSet,
) : SessionUpdateListener {
    /**
     * SupervisorJob keeps a failing child, such as a report launch, from cancelling the scope and
     * every other job; work launched without a dispatcher runs on mainImmediate.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    /**
     * Allows at most six blocked-bot lookups at once in findBlockedServices.
     */
    private val throttle = Semaphore(6)
    /**
     * compilePhrases locks this one for the primary keyword cache.
     */
    private val loadingState = Mutex()
    /**
     * compilePhrases locks this one for the secondary keyword cache held in fallbackResultRef.
     */
    private val refreshingState = Mutex()
    /**
     * Used only by resolveBotUser, for lookups by username.
     */
    private val sessionTracker = PeerResolver(accountId, dispatchers)
    /**
     * Services keyed by config id, kept in insertion order; obtainService reuses an entry while
     * its config still matches.
     */
    private val servicesById = LinkedHashMap<String, SessionManager>()
    /**
     * Holds snapshots, never mutated in place: every change stores a copy under the same id.
     */
    private val executionsById = LinkedHashMap<String, SearchRef>()
    /**
     * Setup jobs from startSearch; each job removes its own entry in its finally block.
     */
    private val executionJobs = LinkedHashMap<String, Job>()
    /**
     * Unbounded, so trySend in sendDisplayEvent fails only once close has cancelled the channel.
     */
    private val eventChannel = Channel<DisplayEvent>(Channel.UNLIMITED)
    /**
     * Seeded from the store when it has a saved state; setState writes every later change to both.
     */
    private val stateFlow = MutableStateFlow(store.getSource() ?: SessionState())
    private val candidatesFlow = MutableStateFlow(emptyList<SearchExecution>())
    private val versionFlow = MutableStateFlow(0L)
    private val stateFlowView: StateFlow<SessionState> = stateFlow.asStateFlow()
    private val candidatesFlowView: StateFlow<List<SearchExecution>> = candidatesFlow.asStateFlow()
    private val versionFlowView: StateFlow<Long> = versionFlow.asStateFlow()
    /**
     * Read by obtainService, so a service created while paused starts paused.
     */
    private var paused = false

    /**
     * Weak reference cache of the secondary compiled phrases, so the matcher can be collected and
     * then rebuilt by compilePhrases.
     */
    @Volatile
    private var fallbackResultRef: CompiledPhraseCache? = null

    /**
     * Weak reference cache of the primary compiled phrases, tagged with the keyword version it was
     * built from.
     */
    @Volatile
    private var primaryResultRef: CompiledPhraseCache? = null

    init {
        // Creates the service for the state's fallbackService config before any execution needs
        // it.
        obtainService(stateFlow.value.fallbackService)
        // The consumer runs on the default dispatcher and ends when close cancels the channel.
        scope.launch(dispatchers.default) {
            for (event in eventChannel) {
                try {
                    reportDisplayedResults(event)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that closing the scope really ends the loop.
                    throw e
                } catch (e: Throwable) {
                    // A failing event must not stop the consumer loop.
                }
            }
        }
    }

    // Intentionally empty hook called at every entry point.
    private fun assertInitialized() {}

    val versionFlowPublic: StateFlow<Long>
        get() = versionFlowView

    val candidatesFlowPublic: StateFlow<List<SearchExecution>>
        get() = candidatesFlowView

    fun refresh() {
        assertInitialized()
    }

    /**
     * Order matters: cancelling the channel stops the consumer, then setup jobs and the scope are
     * cancelled before services are disposed, so no job is left using a disposed service.
     */
    fun close() {
        assertInitialized()
        eventChannel.cancel()
        // Iterates over a copy of the job collection, which is cleared right after.
        for (job in executionJobs.values.toList()) {
            job.cancel()
        }
        executionJobs.clear()
        scope.cancel()
        for (service in servicesById.values) {
            (service as? LifecycleAware)?.dispose()
        }
        servicesById.clear()
        executionsById.clear()
        // Observers see an empty execution list after close.
        candidatesFlow.value = emptyList()
        clearCachedResults()
    }

    /**
     * Cancels a running setup job even when the id is unknown, then returns false. For a known
     * execution it cancels all of its sessions, including the fallback, and sends a closed display
     * event. It then disposes services that no remaining execution refers to.
     */
    fun removeExecution(executionId: String): Boolean {
        assertInitialized()
        executionJobs.remove(executionId)?.cancel()
        val execution = executionsById.remove(executionId) ?: return false
        for (ref in execution.sessionRefs) {
            cancelSession(ref.serviceId, ref.sessionId)
        }
        execution.fallbackRef?.let { cancelSession(it.serviceId, it.sessionId) }
        // Sends nothing when the execution has no display yet, for example while setup is still
        // running.
        sendDisplayEvent(execution, true)
        pruneUnusedServices()
        publishServices()
        return true
    }

    fun getService(serviceId: String): SessionManager? {
        assertInitialized()
        return servicesById[serviceId]
    }

    /**
     * Returns false when the service is unknown or cannot host sessions.
     */
    fun cancelSession(serviceId: String, sessionId: String): Boolean {
        assertInitialized()
        val host = servicesById[serviceId] as? SessionHost ?: return false
        return host.cancel(sessionId)
    }

    /** Starts the given service's session in an execution, or reports whether it is already running. */
    fun activateService(executionId: String, serviceId: String): Boolean {
        assertInitialized()
        val execution = executionsById[executionId] ?: return false
        // With no ordinary session for this service, the result is true only if the service is the
        // execution's fallback.
        val ref = execution.sessionRefs.firstOrNull { it.serviceId == serviceId }
            ?: return execution.fallbackRef?.serviceId == serviceId
        val session = findSession(ref) ?: return false
        // Any stage other than IDLE counts as already running, terminal stages included.
        if (session.stage != SearchStatus.IDLE) {
            return true
        }
        val started = startSession(ref.serviceId, ref.sessionId)
        // A start that fails is marked FAILED, so the session is terminal and the execution can
        // move past it.
        if (!started) {
            failSessionPublic(ref.serviceId, ref.sessionId, SearchStatus.FAILED)
        }
        return started
    }

    /**
     * Creates a session under a random UUID and adds it to the service; returns null when the
     * service cannot host sessions. If adding throws, the half-added session is removed, any error
     * from that removal is only logged, and the original exception is rethrown.
     */
    fun startExecution(
        serviceId: String,
        query: String,
        stage: SearchStatus = SearchStatus.IDLE,
        riskControlPipeline: SessionContext = NoOpRiskControlPipeline,
    ): SearchSession? {
        assertInitialized()
        val host = servicesById[serviceId] as? SessionHost ?: return null
        val session = SearchSession(UUID.randomUUID().toString(), query, stage)
        try {
            host.add(session, SessionOptions(riskControlPipeline))
            return session
        } catch (e: Throwable) {
            runCatching { host.remove(session.id) }
                .exceptionOrNull()
                ?.let { FileLog.e(it) }
            throw e
        }
    }

    /**
     * Registers a placeholder execution and returns its snapshot before any service exists. The
     * real setup runs in the launched job and later replaces the placeholder with the configured
     * execution.
     */
    fun startSearch(query: String): SearchExecution {
        assertInitialized()
        val executionId = UUID.randomUUID().toString()
        val execution = SearchRef(executionId, query, emptyRiskConfig(), emptyList(), emptyList())
        executionsById[executionId] = execution
        publishServices()
        val createdRefs = ArrayList<SessionRef>()
        // The job starts lazily and is stored before start is called. On mainImmediate the body
        // may run inline, so its finally could otherwise remove the entry before it was ever
        // added.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // A risk-config load failure is logged and replaced by the empty config, so the
                // search still runs without filters.
                val riskConfig = try {
                    AppComponents.riskControlRepository().load()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    FileLog.e(e)
                    emptyRiskConfig()
                }
                // A bot-list failure is rethrown here and handled by the outer catch, which ends
                // in the fallback service.
                val services = runCatching {
                    cyvoVanManageService.loadBots().bots.map { bot ->
                        SearchServiceConfig(
                            bot.botId,
                            CyvoVanMapping.serviceId(bot.botId),
                            bot.title,
                            SearchServiceType.TELEGRAM_BOT,
                            CyvoVanMapping.parseMode(bot.mode),
                            bot.username,
                            bot.priority,
                            bot.parserRules?.resolveWithLocalDefault() ?: ParserRulesDefaults.localDefault(),
                        )
                    }
                }.getOrThrow()
                // Blocked bots still get a session, but it is created in RESULT_READY. That makes
                // it terminal, and startNextSession, which only starts IDLE sessions, never runs
                // it.
                val blockedIds = findBlockedServices(services)
                val pipeline = buildRiskControlPipeline(riskConfig)
                // Stops quietly if the execution was removed while the configs were loading.
                val current = executionsById[executionId] ?: return@launch
                updateServices(services)
                for (service in services) {
                    val serviceId = service.id
                    obtainService(service)
                    val session = startExecution(
                        serviceId,
                        query,
                        if (serviceId in blockedIds) SearchStatus.RESULT_READY else SearchStatus.IDLE,
                        pipeline,
                    )
                    // A null session means the service could not host one, so that service is left
                    // out of the execution.
                    if (session != null) {
                        createdRefs.add(SessionRef(serviceId, session.id))
                    }
                }
                val refs = createdRefs.toList()
                // Stores the configured execution in place of the placeholder, with a display
                // built over the sessions that were created.
                executionsById[executionId] = current.copy(
                    riskConfig = riskConfig,
                    services = services,
                    sessionRefs = refs,
                    display = buildDisplay(query, services, refs),
                )
                publishServices()
                // Starts the first IDLE session; when there are no sessions at all, it goes
                // straight to the fallback.
                if (refs.isNotEmpty()) {
                    startNextSession(executionId)
                } else {
                    startFallback(executionId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Any failure closes the sessions created so far (closeSessions then starts the
                // fallback), and an error from that cleanup is only logged.
                runCatching { closeSessions(executionId, createdRefs) }
                    .exceptionOrNull()
                    ?.let { FileLog.e(it) }
            } finally {
                // Runs on success, failure and cancellation alike, so executionJobs only ever
                // holds unfinished jobs.
                executionJobs.remove(executionId)
            }
        }
        executionJobs[executionId] = job
        job.start()
        // The returned snapshot has no services or sessions yet; later progress arrives through
        // candidatesFlow.
        return execution.toExecution()
    }

    fun startSession(serviceId: String, sessionId: String): Boolean {
        assertInitialized()
        // Returns false when the service cannot control sessions.
        val controller = servicesById[serviceId] as? SessionController ?: return false
        return controller.start(sessionId)
    }

    fun failSessionPublic(
        serviceId: String,
        sessionId: String,
        stage: SearchStatus,
    ): Boolean {
        assertInitialized()
        // Used to force a stage, mainly FAILED after a start has failed.
        val host = servicesById[serviceId] as? SessionHost ?: return false
        return host.updateStage(sessionId, stage)
    }

    fun pause() {
        assertInitialized()
        // The flag is kept so that services created later start paused too.
        paused = true
        for (service in servicesById.values) {
            (service as? LifecycleAware)?.pause()
        }
    }

    fun resume() {
        assertInitialized()
        paused = false
        for (service in servicesById.values) {
            (service as? LifecycleAware)?.resume()
        }
    }

    fun requestNextPage(serviceId: String, sessionId: String): Boolean {
        assertInitialized()
        val controller = servicesById[serviceId] as? SessionController ?: return false
        // Sends NEXT_PAGE to the session; false when the service cannot control sessions.
        return controller.performAction(sessionId, SessionAction.NEXT_PAGE)
    }

    fun retrySession(serviceId: String, sessionId: String): Boolean {
        assertInitialized()
        val controller = servicesById[serviceId] as? SessionController ?: return false
        return controller.retry(sessionId)
    }

    fun showResults(executionId: String): Boolean {
        assertInitialized()
        val execution = executionsById[executionId] ?: return false
        // Sends an open, not closed, display event; false when the execution is unknown or has no
        // display.
        return sendDisplayEvent(execution, false)
    }

    fun resetExecutions() {
        assertInitialized()
        // Iterates over a copy of the keys because removeExecution removes entries.
        for (executionId in executionsById.keys.toList()) {
            removeExecution(executionId)
        }
        for (job in executionJobs.values.toList()) {
            job.cancel()
        }
        executionJobs.clear()
        // Bumping the counter tells observers of versionFlowPublic that a reset happened.
        versionFlow.value = versionFlow.value + 1L
    }

    fun stopSession(serviceId: String, sessionId: String): Boolean {
        assertInitialized()
        val controller = servicesById[serviceId] as? SessionController ?: return false
        return controller.stop(sessionId)
    }

    /**
     * Services receive this manager as their listener in createService and call here when a
     * session changes. An execution is affected if the session is one of its ordinary sessions or
     * its fallback.
     */
    override fun onConnected(serviceId: String, session: SearchSession) {
        assertInitialized()
        val affected = executionsById.values.filter { execution ->
            execution.sessionRefs.any { it.serviceId == serviceId && it.sessionId == session.id } ||
                execution.fallbackRef?.let { it.serviceId == serviceId && it.sessionId == session.id } == true
        }
        if (affected.isEmpty()) {
            return
        }
        for (execution in affected) {
            if (execution.sessionRefs.any { it.serviceId == serviceId && it.sessionId == session.id }) {
                // An ordinary session that ended without results and was not closed moves the
                // execution on. For example, if A turns FAILED with no results and B is IDLE, B is
                // started next.
                if (!execution.completed && !execution.fallbackUsed && session.stage != SearchStatus.CLOSED &&
                    session.results.isEmpty() && isTerminal(session)
                ) {
                    startNextSession(execution.id)
                }
            }
            // Once the fallback is in use, exhaustion is no longer checked.
            if (!execution.fallbackUsed) {
                completeIfExhausted(execution.id)
            }
        }
        publishServices()
    }

    private fun describeSession(serviceName: String, session: SearchSession): String {
        // Diagnostic text for one session: its keyboard controls and at most its first five
        // candidates.
        val controls = session.keyboard.controls.joinToString(",") { control ->
            "${control.kind}:${control.text}"
        }
        val candidates = session.candidates.take(5).joinToString(" | ") { candidate ->
            "title=${candidate.title},peer=${candidate.peer},source=${candidate.source}," +
                "desc=${candidate.description.orEmpty()}"
        }
        return "service=$serviceName,stage=${session.stage},failureKind=${session.failure?.kind}," +
            "failureMessage=${session.failure?.message.orEmpty()},requestMessageId=${session.requestMessageId}," +
            "replyMessageId=${session.replyMessageId},pendingAction=${session.pendingAction}," +
            "candidateCount=${session.candidates.size},resultCount=${session.results.size}," +
            "ignoredButtonCount=${session.keyboard.ignoredButtonCount},controls=$controls," +
            "lastReplyPreview=${session.lastReplyPreview.orEmpty()},candidates=$candidates"
    }

    private fun updateServices(services: List<SearchServiceConfig>) {
        assertInitialized()
        setState(stateFlow.value.copy(services = services))
    }

    private fun matchesConfig(service: SessionManager, config: SearchServiceConfig): Boolean {
        assertInitialized()
        // Configs of different types never match, so obtainService replaces the service.
        if (service.config.type != config.type) {
            return false
        }
        return when (config.type) {
            // Bots match on username, botId, mode and parser rules only. Changes to title or
            // priority keep the existing service.
            SearchServiceType.TELEGRAM_BOT ->
                service.config.username == config.username &&
                    service.config.botId == config.botId &&
                    service.config.mode == config.mode &&
                    service.config.parserRules == config.parserRules
            SearchServiceType.FALLBACK -> true
        }
    }

    private fun clearCachedResults() {
        // Clears the weak references as well as the fields, so cached matchers can be collected.
        primaryResultRef?.reference?.clear()
        fallbackResultRef?.reference?.clear()
        primaryResultRef = null
        fallbackResultRef = null
    }

    private fun createService(config: SearchServiceConfig): SessionManager {
        assertInitialized()
        val service: BaseSearchService = when (config.type) {
            // Each service gets this manager as its listener; the fallback service also gets a new
            // sink from the factory.
            SearchServiceType.TELEGRAM_BOT -> TelegramBotSearchService(accountId, config, this, dispatchers)
            SearchServiceType.FALLBACK -> FallbackSearchService(config, fallbackAdapterFactory(), this)
        }
        return service
    }

    /**
     * Used when risk-config loading fails and as the placeholder config of a new execution.
     */
    private fun emptyRiskConfig(): RiskControlConfigRepository.Config =
        RiskControlConfigRepository.Config(0, emptyMap(), 0, 0, emptyMap())

    /**
     * Runs on the default dispatcher. A blocked-words filter is added only when the primary
     * phrases are non-empty, and a threshold filter only when secondaryThreshold is non-zero. For
     * example, with threshold 0 and no primary keywords, the inner pipeline is NoOp, but it is
     * still wrapped with the reporter and two null filters.
     */
    private suspend fun buildRiskControlPipeline(config: RiskControlConfigRepository.Config): SessionContext =
        withContext(dispatchers.default) {
            val steps = ArrayList<SessionContext>(2)
            val primary = compilePhrases(
                config.primaryVersion,
                config.primaryKeywords,
                loadingState,
                { primaryResultRef },
                { primaryResultRef = it },
            )
            val blockedFilter = if (!primary.isEmpty()) {
                BlockedWordsFilter(primary).also { steps.add(it) }
            } else {
                null
            }
            val thresholdFilter = if (config.secondaryThreshold == 0) {
                null
            } else {
                val secondary = compilePhrases(
                    config.secondaryVersion,
                    config.secondaryKeywords,
                    refreshingState,
                    { fallbackResultRef },
                    { fallbackResultRef = it },
                )
                ThresholdWordsFilter(secondary, config.secondaryThreshold).also { steps.add(it) }
            }
            val pipeline: SessionContext = if (steps.isEmpty()) {
                NoOpRiskControlPipeline
            } else {
                SequentialRiskControlPipeline(steps, dispatchers.default)
            }
            RiskControlPipelineImpl(
                AppComponents.riskControlReporter(),
                blockedFilter,
                thresholdFilter,
                pipeline,
                dispatchers.default,
            )
        }

    /**
     * Only sessions whose config is known and whose service can display results become items. With
     * none, it returns null, and later display events for the execution are not sent.
     */
    private fun buildDisplay(
        query: String,
        services: List<SearchServiceConfig>,
        refs: List<SessionRef>,
    ): ResultDisplay? {
        val configsById = services.associateBy { it.id }
        val items = refs.mapNotNull { ref ->
            val config = configsById[ref.serviceId] ?: return@mapNotNull null
            val adapter = servicesById[ref.serviceId] as? ResultDisplayAdapter ?: return@mapNotNull null
            DisplayItem(config, ref.sessionId, adapter)
        }.takeIf { it.isNotEmpty() }
        return items?.let { ResultDisplay(query, it) }
    }

    /**
     * Returns only finished executions, in insertion order. snapshotIfFinished replaces values for
     * keys that already exist, which does not change the structure of a LinkedHashMap, so
     * iterating the keys meanwhile is allowed.
     */
    private fun collectExecutions(): List<SearchExecution> =
        executionsById.keys.mapNotNull { executionId ->
            executionsById[executionId]?.let { snapshotIfFinished(it) }
        }

    private fun sendDisplayEvent(execution: SearchRef, closed: Boolean): Boolean {
        val display = execution.display ?: return false
        return eventChannel.trySend(DisplayEvent(execution.id, display, closed)).isSuccess
    }

    /**
     * Reuses a matching service; otherwise it creates a new one, puts it in the map and disposes
     * the old one. The new service is paused first if the manager is paused.
     */
    private fun obtainService(config: SearchServiceConfig): SessionManager {
        assertInitialized()
        val existing = servicesById[config.id]
        if (existing != null && matchesConfig(existing, config)) {
            return existing
        }
        val created = createService(config)
        val previous = servicesById.put(config.id, created)
        if (paused) {
            (created as? LifecycleAware)?.pause()
        }
        if (previous != null && previous !== created) {
            (previous as? LifecycleAware)?.dispose()
        }
        return created
    }

    private fun findSession(ref: SessionRef): SearchSession? {
        val service = servicesById[ref.serviceId] ?: return null
        // Reads the service's current state, so it returns null once the service has dropped the
        // session.
        return service.state.value.sessions.firstOrNull { it.id == ref.sessionId }
    }

    /**
     * Trims values, drops blank ones and removes duplicates in first-seen order: {a:[" x ",""],
     * b:["x","y"]} gives {x, y}.
     */
    private fun collectKeywords(keywords: Map<String, List<String>>): Set<String> {
        val result = LinkedHashSet<String>()
        for (values in keywords.values) {
            for (value in values) {
                val trimmed = value.trim()
                if (trimmed.isNotEmpty()) {
                    result.add(trimmed)
                }
            }
        }
        return result
    }

    /** Returns the cached phrases for [version] if still reachable, otherwise compiles and caches them. */
    private suspend fun compilePhrases(
        version: Int,
        keywords: Map<String, List<String>>,
        mutex: Mutex,
        cachedRef: () -> CompiledPhraseCache?,
        storeRef: (CompiledPhraseCache) -> Unit,
    ): CompiledPhrases {
        // Holding the mutex keeps two concurrent builds from compiling the same keywords twice.
        mutex.lock()
        try {
            val cached = cachedRef()
            if (cached != null && cached.version == version) {
                // Reused only when the version matches and the weak reference has not been
                // cleared; otherwise it recompiles and replaces the cache.
                cached.reference.get()?.let { return it }
            }
            val compiled = PhraseMatcher.compile(collectKeywords(keywords).toTypedArray())
            storeRef(CompiledPhraseCache(version, WeakReference(compiled)))
            return compiled
        } finally {
            mutex.unlock()
        }
    }

    /**
     * False until the fallback is in use. It is true when the fallback was used but got no
     * session, and otherwise once the fallback service has the session.
     */
    private fun isFallbackSettled(execution: SearchRef): Boolean {
        if (!execution.fallbackUsed) {
            return false
        }
        val fallbackRef = execution.fallbackRef ?: return true
        return findSession(fallbackRef) != null
    }

    private fun closeSessions(executionId: String, extraRefs: List<SessionRef>) {
        assertInitialized()
        val execution = executionsById[executionId] ?: return
        // Clearing the refs and the display first means later completion checks see no ordinary
        // sessions.
        executionsById[executionId] = execution.copy(sessionRefs = emptyList(), display = null)
        // Merges the stored refs with those created by the failed job, removing duplicate service
        // and session pairs.
        val refs = (execution.sessionRefs + extraRefs).distinctBy { it.serviceId to it.sessionId }
        for (ref in refs) {
            runCatching { (servicesById[ref.serviceId] as? SessionHost)?.remove(ref.sessionId) }
                .exceptionOrNull()
                ?.let { FileLog.e(it) }
        }
        startFallback(executionId)
    }

    /**
     * Any result finishes the execution at once. For example, A in RESULT_READY with results and B
     * still IDLE counts as finished. A session missing from its service counts as unfinished, and
     * when every session is terminal but empty the execution waits for the fallback.
     */
    private fun isExecutionFinished(execution: SearchRef): Boolean {
        if (execution.sessionRefs.isEmpty()) {
            return isFallbackSettled(execution)
        }
        val sessions = execution.sessionRefs.mapNotNull { findSession(it) }
        if (sessions.size != execution.sessionRefs.size) {
            return false
        }
        if (sessions.any { it.results.isNotEmpty() }) {
            return true
        }
        if (!sessions.all { isTerminal(it) }) {
            return false
        }
        return isFallbackSettled(execution)
    }

    /**
     * RESULT_READY, TIMEOUT, FAILED and CLOSED end a session; IDLE and SEARCHING do not.
     */
    private fun isTerminal(session: SearchSession): Boolean = when (session.stage) {
        SearchStatus.RESULT_READY,
        SearchStatus.TIMEOUT,
        SearchStatus.FAILED,
        SearchStatus.CLOSED -> true
        SearchStatus.IDLE,
        SearchStatus.SEARCHING -> false
    }

    private fun setState(state: SessionState) {
        assertInitialized()
        stateFlow.value = state
        // The store receives every state so it can seed a later instance.
        store.setCallback(state)
    }

    /**
     * Completion is sticky: once marked, the execution is returned without being checked again.
     */
    private fun snapshotIfFinished(execution: SearchRef): SearchExecution? {
        if (execution.completed) {
            return execution.toExecution()
        }
        if (!isExecutionFinished(execution)) {
            return null
        }
        executionsById[execution.id] = execution.copy(completed = true)
        return executionsById[execution.id]?.toExecution()
    }

    private fun startNextSession(executionId: String): Boolean {
        assertInitialized()
        val execution = executionsById[executionId] ?: return false
        if (execution.completed || execution.fallbackUsed) {
            return false
        }
        // Does nothing while any session is missing from its service or any has results.
        val pairs = execution.sessionRefs.mapNotNull { ref -> findSession(ref)?.let { ref to it } }
        if (pairs.size != execution.sessionRefs.size) {
            return false
        }
        if (pairs.any { it.second.results.isNotEmpty() }) {
            return false
        }
        // Only one session runs at a time: a SEARCHING one means the call reports true without
        // starting another.
        if (pairs.any { it.second.stage == SearchStatus.SEARCHING }) {
            return true
        }
        // Sessions start in the order of the bot list. If none is IDLE, the execution may be
        // exhausted, and that can start the fallback.
        val next = pairs.firstOrNull { it.second.stage == SearchStatus.IDLE }?.first
        if (next == null) {
            completeIfExhausted(executionId)
            return false
        }
        val started = startSession(next.serviceId, next.sessionId)
        if (!started) {
            failSessionPublic(next.serviceId, next.sessionId, SearchStatus.FAILED)
        }
        return started
    }

    /**
     * Returns null after 15 seconds. isActive prevents resuming a continuation that the timeout
     * has already cancelled.
     */
    private suspend fun loadUserFull(user: TLRPC.User): TLRPC.UserFull? =
        withTimeoutOrNull(15000L) {
            suspendCancellableCoroutine<TLRPC.UserFull?> { continuation ->
                MessagesController.getInstance(accountId).loadFullUser(user, 0, true) { userFull ->
                    if (continuation.isActive) {
                        continuation.resume(userFull)
                    }
                }
            }
        }

    private fun describeSessions(executionId: String, execution: SearchRef, sessions: List<SearchSession>) {
        // Builds per-session diagnostics; the result is not used.
        execution.sessionRefs.mapIndexedNotNull { index, ref ->
            val session = sessions.getOrNull(index) ?: return@mapIndexedNotNull null
            val config = execution.services.firstOrNull { it.id == ref.serviceId }
            describeSession(config?.username ?: config?.title ?: ref.serviceId, session)
        }
    }

    /**
     * Starts the fallback only when every session is present and terminal, none is CLOSED, and
     * none has results. For example, A TIMEOUT and B FAILED, both empty, triggers it, while any
     * CLOSED session blocks it.
     */
    private fun completeIfExhausted(executionId: String) {
        val execution = executionsById[executionId] ?: return
        if (execution.fallbackUsed) {
            return
        }
        val sessions = execution.sessionRefs.mapNotNull { findSession(it) }
        if (sessions.size != execution.sessionRefs.size) {
            return
        }
        if (sessions.any { it.stage == SearchStatus.CLOSED }) {
            return
        }
        if (!sessions.all { isTerminal(it) }) {
            return
        }
        if (sessions.any { it.results.isNotEmpty() }) {
            return
        }
        describeSessions(executionId, execution, sessions)
        startFallback(executionId)
    }

    private fun publishServices() {
        // Pushes only finished executions, through collectExecutions.
        candidatesFlow.value = collectExecutions()
    }

    private fun pruneUnusedServices() {
        assertInitialized()
        // The fallback service is always kept; any other service stays only while some execution
        // refers to it by config, session or fallback.
        val usedIds = buildSet {
            add("built_in_fallback")
            for (execution in executionsById.values) {
                for (config in execution.services) {
                    add(config.id)
                }
                for (ref in execution.sessionRefs) {
                    add(ref.serviceId)
                }
                execution.fallbackRef?.let { add(it.serviceId) }
            }
        }
        for (serviceId in servicesById.keys.filter { it !in usedIds }) {
            (servicesById.remove(serviceId) as? LifecycleAware)?.dispose()
        }
    }

    /**
     * Runs at most once per execution through fallbackUsed, without a risk pipeline. If the
     * fallback service cannot host a session, the execution is marked as having used the fallback
     * with no ref, which isFallbackSettled treats as settled.
     */
    private fun startFallback(executionId: String) {
        val execution = executionsById[executionId] ?: return
        if (execution.fallbackUsed) {
            return
        }
        val session = startExecution(
            "built_in_fallback",
            execution.query,
            riskControlPipeline = NoOpRiskControlPipeline,
        )
        if (session == null) {
            executionsById[executionId] = execution.copy(fallbackUsed = true)
            publishServices()
            return
        }
        val fallbackRef = SessionRef("built_in_fallback", session.id)
        executionsById[executionId] = execution.copy(fallbackUsed = true, fallbackRef = fallbackRef)
        // A failed start is marked FAILED so the fallback session is terminal rather than left
        // IDLE.
        if (!startSession(fallbackRef.serviceId, fallbackRef.sessionId)) {
            failSessionPublic(fallbackRef.serviceId, fallbackRef.sessionId, SearchStatus.FAILED)
        }
        publishServices()
    }

    /**
     * Tries the in-memory user by bot id, then a lookup by username, and finally resolution
     * through the peer resolver. A blank username returns null before that last step.
     */
    private suspend fun resolveBotUser(config: SearchServiceConfig): TLRPC.User? {
        val controller = MessagesController.getInstance(accountId)
        val botId = config.botId
        if (botId != null) {
            controller.getUser(botId)?.let { return it }
        }
        val username = config.username ?: ""
        (controller.getUserOrChat(username) as? TLRPC.User)?.let { return it }
        if (username.isBlank()) {
            return null
        }
        return suspendCancellableCoroutine { continuation ->
            sessionTracker.resolveUsername(username) { user ->
                if (continuation.isActive) {
                    continuation.resume(user)
                }
            }
        }
    }

    /**
     * Non-bot services count as not blocked. An unresolved bot gives null, which
     * findBlockedServices treats as not blocked. Otherwise it checks the in-memory full user, then
     * stored user info, then a network load.
     */
    private suspend fun isBotBlocked(config: SearchServiceConfig): Boolean? {
        if (config.type != SearchServiceType.TELEGRAM_BOT) {
            return false
        }
        val user = resolveBotUser(config) ?: return null
        MessagesController.getInstance(accountId).getUserFull(user.id)?.let { return it.blocked }
        loadCachedUserFull(user.id)?.let { return it.blocked }
        return loadUserFull(user)?.blocked
    }

    /**
     * One lookup per service, run in parallel under the semaphore. Inside coroutineScope, a
     * failure in one lookup cancels the others and propagates to startSearch's catch.
     */
    private suspend fun findBlockedServices(services: List<SearchServiceConfig>): Set<String> = coroutineScope {
        services.map { config ->
            async {
                throttle.withPermit {
                    if (isBotBlocked(config) == true) config.id else null
                }
            }
        }.awaitAll().filterNotNull().toSet()
    }

    /**
     * Collects peer ids only from results that are new and of type BOT. The report runs on the io
     * dispatcher, and its failure is only logged.
     */
    private fun reportDisplayedResults(event: DisplayEvent) {
        val peers = ArrayList<Long>()
        for (item in event.display.items) {
            val session = item.adapter.displaySession(item.sessionId, event.closed) ?: continue
            for (result in session.results) {
                if (result.type != ResultType.BOT || !result.isNew) {
                    continue
                }
                result.peerId?.let { peers.add(it) }
            }
        }
        if (peers.isEmpty()) {
            return
        }
        scope.launch(dispatchers.io) {
            runCatching { searchEntitiesApi.reportEntities(peers) }
                .exceptionOrNull()
                ?.let { FileLog.e(it) }
        }
    }

    /**
     * Reads the stored user info on the io dispatcher and keeps the entry whose id matches.
     */
    private suspend fun loadCachedUserFull(userId: Long): TLRPC.UserFull? = withContext(dispatchers.io) {
        MessagesStorage.getInstance(accountId)
            .loadUserInfos(hashSetOf(userId))
            .firstOrNull { it.id == userId }
    }
}
