/*
 * Keeps the live search sessions inside one SearchServiceState held in stateFlow, plus a side map
 * of per-session contexts and an optional store of sessions removed as blocked. New sessions
 * arrive through applyVerdict. Stage changes go through matchesRule into upsertSession.
 * isBlockedText and isAllowedText both end a session through removeSession. Every write reads
 * stateFlow.value, builds a copied state and assigns it back, so readers of state see whole
 * snapshots. Adds and updates are sent to eventDispatcher, removals are not, and resolveState can
 * still find a blocked session after it has left the active list.
 */
package app.search2

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mutable registry of search sessions and their pending contexts.
 *
 * Stores, updates and removes session state and exposes it as [state].
 *
 * @param config service config; provides [SearchServiceConfig.serviceId].
 * @param eventDispatcher notified after a session is added or updated.
 * @param retainRemovedSessions if `true`, sessions removed with `blocked = true` are kept in
 *   [keptSessions] for later retrieval via [resolveState].
 */
abstract class SessionRegistry(
    config: SearchServiceConfig,
    private val eventDispatcher: EventDispatcher? = null,
    private val retainRemovedSessions: Boolean = false
) : SearchSessionHost, SessionVerdictSink, SessionStateProvider {
    /**
     * Exposes the constructor config unchanged as the host policy; its serviceId tags every
     * dispatched event.
     */
    override val policy: SearchServiceConfig = config

    /**
     * Seeded with an empty state for the config's serviceId; every mutation below replaces this
     * value rather than editing it.
     */
    val stateFlow = MutableStateFlow(SearchServiceState(config.serviceId))

    override val state: StateFlow<SearchServiceState> = stateFlow.asStateFlow()

    /**
     * Contexts keyed by session id; written by applyVerdict, dropped by removeSession, and not
     * part of the published state.
     */
    private val contextMap = mutableMapOf<String, SearchSessionContext>()
    /**
     * Sessions removed while blocked, filled only when retainRemovedSessions is true; read, and
     * optionally consumed, by resolveState.
     */
    private val keptSessions = ConcurrentHashMap<String, SearchSession>()

    /**
     * Both verdicts remove the session and return true only if it was in the active list; the
     * blocked flag decides whether a copy is retained.
     */
    override fun isBlockedText(sessionId: String): Boolean = removeSession(sessionId, blocked = true) != null
    override fun isAllowedText(sessionId: String): Boolean = removeSession(sessionId, blocked = false) != null

    /**
     * Applies a stage-transition [stage] to the session identified by [sessionId].
     *
     * @return `true` if a session with that id exists.
     */
    override fun matchesRule(sessionId: String, stage: SearchStage2): Boolean =
        upsertSession(sessionId) { session -> session.withStage(stage) } != null

    /**
     * Stores [context] for [session], appends [session] to [SearchServiceState.sessions]
     * and dispatches it to [eventDispatcher].
     */
    override fun applyVerdict(session: SearchSession, context: SearchSessionContext) {
        val currentState = stateFlow.value
        contextMap[session.sessionId] = context
        // plusElement appends without checking for an existing id, so applying a verdict twice for
        // one id leaves two entries, and upsertSession would then transform both.
        stateFlow.value = currentState.copy(sessions = currentState.sessions.plusElement(session))
        eventDispatcher?.dispatchEvent(policy.serviceId, session)
    }

    /**
     * Returns the session with the given [sessionId], consulting the active
     * [SearchServiceState.sessions] list first and falling back to [keptSessions].
     *
     * @param consume when `true` the session is removed from [keptSessions].
     */
    override fun resolveState(sessionId: String, consume: Boolean): SearchSession? {
        // The kept entry is fetched first, so with consume true it is removed even when the active
        // list answers the lookup.
        val keptSession = if (consume) keptSessions.remove(sessionId) else keptSessions[sessionId]
        return stateFlow.value.sessions.firstOrNull { it.sessionId == sessionId } ?: keptSession
    }

    fun findActiveSession(sessionId: String): SearchSession? {
        return stateFlow.value.sessions.firstOrNull { it.sessionId == sessionId }
    }

    /**
     * Returns the [SearchSessionContext] associated with [sessionId], or `null`.
     */
    fun getContext(sessionId: String): SearchSessionContext? = contextMap[sessionId]

    /**
     * Applies [transform] to the session named [sessionId] in [SearchServiceState.sessions]
     * and dispatches the result to [eventDispatcher].
     *
     * @return The transformed session, or `null` if no session with that id exists.
     */
    fun upsertSession(sessionId: String, transform: (SearchSession) -> SearchSession): SearchSession? {
        val currentState = stateFlow.value
        var updatedSession: SearchSession? = null
        // map keeps the list order; if several sessions share the id, each is transformed and the
        // last result is returned.
        val updated = currentState.sessions.map { session ->
            if (session.sessionId == sessionId) transform(session).also { updatedSession = it } else session
        }
        // When the id is absent, nothing is published or dispatched.
        val target = updatedSession ?: return null
        stateFlow.value = currentState.copy(sessions = updated)
        eventDispatcher?.dispatchEvent(policy.serviceId, target)
        return target
    }

    fun removeSession(sessionId: String, blocked: Boolean): SearchSession? {
        val currentState = stateFlow.value
        // Allowing an unknown id still clears any retained copy, for example one kept from an
        // earlier block; blocking an unknown id changes nothing.
        val updated = currentState.sessions.firstOrNull { it.sessionId == sessionId } ?: run {
            if (!blocked) keptSessions.remove(sessionId)
            return null
        }

        // Example: with retainRemovedSessions true, blocking s1 keeps it for resolveState. A later
        // allow of s1, or any removal with retention off, drops the retained copy.
        if (retainRemovedSessions && blocked) {
            keptSessions[sessionId] = updated
        } else {
            keptSessions.remove(sessionId)
        }
        contextMap.remove(sessionId)

        // Unlike add and update, removal is not sent to eventDispatcher.
        stateFlow.value = currentState.copy(
            sessions = currentState.sessions.filterNot { it.sessionId == sessionId }
        )
        return updated
    }

    companion object {
        internal fun SearchSession.withStage(stage: SearchStage2): SearchSession = copy(stage = stage)
    }
}
