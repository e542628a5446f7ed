/*
 * Base store that keeps search sessions in an immutable SessionState2 inside a MutableStateFlow,
 * with a per-session context map and a cache of sessions detached as blocked. reportResult appends
 * a session, updateSession replaces one by id and detachSession removes one. Each of them
 * publishes a new state copy; appending and updating also notify the optional listener with the
 * serviceId. resolve checks the live state first and falls back to the blocked cache. contexts is
 * a plain LinkedHashMap, and only blockedCache is a concurrent map.
 */
package app.bot.session

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class AbstractSessionStore(
    private val config: SearchConfig,
    private val listener: ResultCallback2? = null,
    private val enableDedupe: Boolean = false,
) : StateHolder, ContentFilter, LookupResolver {

    private val _stateFlow = MutableStateFlow(SessionState2(config.serviceId))
    private val _state = _stateFlow.asStateFlow()
    private val contexts = LinkedHashMap<String, SessionContext>()
    /**
     * Holds sessions detached through isBlockedUrl while enableDedupe is on, so resolve can still
     * find them after they leave the state.
     */
    private val blockedCache = ConcurrentHashMap<String, SearchSession>()

    final override fun getModel(): SearchConfig = config

    /**
     * True only when a live session was found and removed.
     */
    override fun isBlockedUrl(sessionId: String): Boolean {
        return detachSession(sessionId, isUrl = true) != null
    }

    override fun isBlockedText(sessionId: String): Boolean {
        return detachSession(sessionId, isUrl = false) != null
    }

    /**
     * True only when a session with this id exists; its stage is replaced and the listener is
     * told.
     */
    override fun isBlockedForState(sessionId: String, stage: SearchStatus): Boolean {
        return updateSession(sessionId) { it.withStage(stage) } != null
    }

    /**
     * Ids are not checked, so a second report with the same id adds another entry, and lookups by
     * id return the first one.
     */
    override fun reportResult(session: SearchSession, context: SessionContext) {
        val current = _stateFlow.value
        contexts[session.id] = context
        _stateFlow.value = current.copy(sessions = current.sessions + session)
        listener?.onResult(config.serviceId, session)
    }

    /**
     * removeIfFound only touches the cache and never removes live sessions. Example: with the id
     * both live and cached and removeIfFound true, the cached copy is dropped and the live session
     * is returned.
     */
    override fun resolve(sessionId: String, removeIfFound: Boolean): SearchSession? {
        val cached = if (removeIfFound) {
            blockedCache.remove(sessionId)
        } else {
            blockedCache[sessionId]
        }
        val active = _stateFlow.value.sessions.firstOrNull { it.id == sessionId }
        return active ?: cached
    }

    final override val state: StateFlow<SessionState2> get() = _state

    protected fun getStateFlow(): MutableStateFlow<SessionState2> = _stateFlow

    protected fun findActiveSession(sessionId: String): SearchSession? {
        return _stateFlow.value.sessions.firstOrNull { it.id == sessionId }
    }

    protected fun getContext(sessionId: String): SessionContext? = contexts[sessionId]

    /**
     * The transform runs on every session with a matching id; if several share it, the last result
     * is the one returned and notified. With no match, neither the state nor the listener is
     * touched.
     */
    protected fun updateSession(sessionId: String, transform: (SearchSession) -> SearchSession): SearchSession? {
        val current = _stateFlow.value
        var updated: SearchSession? = null
        val newSessions = current.sessions.map { session ->
            if (session.id == sessionId) {
                val newSession = transform(session)
                updated = newSession
                newSession
            } else session
        }
        val result = updated ?: return null

        _stateFlow.value = current.copy(sessions = newSessions)
        listener?.onResult(config.serviceId, result)
        return result
    }

    private fun SearchSession.withStage(stage: SearchStatus): SearchSession = copy(stage = stage)

    // 从状态中移除会话；开启去重且 isUrl 时把移除的会话留在缓存中。
    private fun detachSession(sessionId: String, isUrl: Boolean): SearchSession? {
        val current = _stateFlow.value
        val entry = current.sessions.firstOrNull { it.id == sessionId }
        if (entry == null) {
            // For an absent session the text path drops any cached copy, while the URL path leaves
            // the cache as it is.
            if (!isUrl) blockedCache.remove(sessionId)
            return null
        }

        if (enableDedupe && isUrl) {
            blockedCache[sessionId] = entry
        } else {
            blockedCache.remove(sessionId)
        }
        // The stored context is dropped together with the session.
        contexts.remove(sessionId)
        _stateFlow.value = current.copy(sessions = current.sessions.filterNot { it.id == sessionId })
        return entry
    }
}
