/*
 * A search service as CyvoVanSessionManager drives it: it holds its sessions in a state flow, adds,
 * removes, starts, stops and retries them, pages them, and tells the manager of every change. The
 * bot and fallback services fill in how a page is asked for; the rows of each page pass through the
 * session's risk pipeline first.
 */
package app.bot.session

import dispatch.MainDispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

interface SessionManager {
    val config: SearchServiceConfig
    val state: StateFlow<ServiceState>
}

interface SessionHost {
    fun add(session: SearchSession, options: SessionOptions)
    fun remove(sessionId: String): Boolean
    fun cancel(sessionId: String): Boolean
    fun updateStage(sessionId: String, stage: SearchState): Boolean
}

interface SessionController {
    fun start(sessionId: String): Boolean
    fun stop(sessionId: String): Boolean
    fun retry(sessionId: String): Boolean
    fun performAction(sessionId: String, action: PagerAction): Boolean
}

interface LifecycleAware {
    fun pause()
    fun resume()
    fun dispose()
}

interface ResultDisplayAdapter {
    /** The session whose results were just shown; its rows stop counting as new. */
    fun displaySession(sessionId: String, closed: Boolean): SearchSession?
}

/** Hears every change of a service's session. */
fun interface SessionUpdateListener {
    fun onConnected(serviceId: String, session: SearchSession)
}

abstract class BaseSearchService(
    final override val config: SearchServiceConfig,
    private val listener: SessionUpdateListener,
) : SessionManager, SessionHost, SessionController, LifecycleAware, ResultDisplayAdapter {

    private val mutableState = MutableStateFlow(ServiceState(config.id))
    final override val state: StateFlow<ServiceState> = mutableState.asStateFlow()
    private val options = HashMap<String, SessionOptions>()
    private val jobs = HashMap<String, Job>()
    protected val scope = CoroutineScope(SupervisorJob() + MainDispatchers.mainImmediate)
    /** While paused a search waits before it asks for its page. */
    private val paused = MutableStateFlow(false)

    protected fun find(sessionId: String): SearchSession? = mutableState.value.sessions.firstOrNull { it.id == sessionId }

    /** Applies [transform] to the session and tells the listener; null when there is no such session. */
    protected fun update(sessionId: String, transform: (SearchSession) -> SearchSession): SearchSession? {
        val current = mutableState.value
        val old = current.sessions.firstOrNull { it.id == sessionId } ?: return null
        val updated = transform(old)
        mutableState.value = current.copy(sessions = current.sessions.map { if (it.id == sessionId) updated else it })
        listener.onConnected(config.id, updated)
        return updated
    }

    override fun add(session: SearchSession, options: SessionOptions) {
        require(find(session.id) == null) { "session ${session.id} already added" }
        this.options[session.id] = options
        mutableState.value = mutableState.value.let { it.copy(sessions = it.sessions + session) }
    }

    override fun remove(sessionId: String): Boolean {
        val session = find(sessionId) ?: return false
        cancelWork(sessionId)
        options.remove(sessionId)
        mutableState.value = mutableState.value.let { it.copy(sessions = it.sessions - session) }
        return true
    }

    /** Stops the session's work and closes it; a closed session never starts the fallback. */
    override fun cancel(sessionId: String): Boolean {
        find(sessionId) ?: return false
        cancelWork(sessionId)
        return update(sessionId) { it.copy(stage = SearchState.CLOSED, pendingAction = null) } != null
    }

    override fun updateStage(sessionId: String, stage: SearchState): Boolean =
        update(sessionId) { it.copy(stage = stage) } != null

    /** Only an idle session starts. */
    override fun start(sessionId: String): Boolean {
        val session = find(sessionId) ?: return false
        if (session.stage != SearchState.IDLE) return false
        return launchSearch(session, null)
    }

    override fun stop(sessionId: String): Boolean {
        val session = find(sessionId) ?: return false
        if (session.stage != SearchState.SEARCHING) return false
        cancelWork(sessionId)
        return update(sessionId) { it.copy(stage = SearchState.IDLE, pendingAction = null) } != null
    }

    /** A session that timed out or failed searches its query again from the first page. */
    override fun retry(sessionId: String): Boolean {
        val session = find(sessionId) ?: return false
        if (session.stage != SearchState.TIMEOUT && session.stage != SearchState.FAILED) return false
        return launchSearch(session.copy(results = emptyList(), hasMore = false), null)
    }

    /** Only NEXT_PAGE, and only on a ready session that has more. */
    override fun performAction(sessionId: String, action: PagerAction): Boolean {
        val session = find(sessionId) ?: return false
        if (action != PagerAction.NEXT_PAGE || session.stage != SearchState.RESULT_READY || !session.hasMore) return false
        return launchSearch(session, action)
    }

    override fun displaySession(sessionId: String, closed: Boolean): SearchSession? {
        val session = find(sessionId) ?: return null
        if (session.results.any { it.isNew }) {
            mutableState.value = mutableState.value.let { state ->
                state.copy(sessions = state.sessions.map { s ->
                    if (s.id == sessionId) s.copy(results = s.results.map { it.copy(isNew = false) }) else s
                })
            }
        }
        return session
    }

    override fun pause() {
        paused.value = true
    }

    override fun resume() {
        paused.value = false
    }

    override fun dispose() {
        scope.cancel()
        jobs.clear()
        options.clear()
        mutableState.value = ServiceState(config.id)
    }

    private fun launchSearch(session: SearchSession, action: PagerAction?): Boolean {
        cancelWork(session.id)
        update(session.id) { it.copy(stage = SearchState.SEARCHING, pendingAction = action, failure = null) }
        val pipeline = options[session.id]?.riskControlPipeline ?: NoOpRiskControlPipeline
        jobs[session.id] = scope.launch {
            try {
                paused.first { !it }
                val page = search(session, action)
                val rows = pipeline.filter(config.id, session.id, session.query, page.items)
                update(session.id) {
                    it.copy(
                        stage = SearchState.RESULT_READY,
                        results = if (action == PagerAction.NEXT_PAGE) it.results + rows else rows,
                        hasMore = page.hasMore,
                        pendingAction = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: SearchTimeoutException) {
                update(session.id) {
                    it.copy(stage = SearchState.TIMEOUT, pendingAction = null, failure = SessionFailure(FailureKind.TIMEOUT, e.message))
                }
            } catch (e: Throwable) {
                update(session.id) {
                    it.copy(stage = SearchState.FAILED, pendingAction = null, failure = SessionFailure(FailureKind.EXECUTION, e.message))
                }
            } finally {
                if (jobs[session.id] === coroutineContext[Job]) jobs.remove(session.id)
            }
        }
        return true
    }

    private fun cancelWork(sessionId: String) {
        jobs.remove(sessionId)?.cancel()
        onCancelled(sessionId)
    }

    /** Asks for the session's first page, or (NEXT_PAGE) the page after the one it shows. */
    protected abstract suspend fun search(session: SearchSession, action: PagerAction?): FallbackPage

    /** The session's outside work (a pending request) is dropped. */
    protected open fun onCancelled(sessionId: String) {}
}

class SearchTimeoutException(message: String) : Exception(message)
