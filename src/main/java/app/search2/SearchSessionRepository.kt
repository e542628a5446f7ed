/*
 * Runs paged fallback searches for each session and keeps, per session, the items gathered so far,
 * the next offset and whether more pages exist. reportAdded and reportRemoved clear a session and
 * start a fresh search at offset 0 whose result replaces its items. submitReport fetches the next
 * page and appends it, or completes at once with the caller's items when nothing more can be
 * loaded. Every launch takes a new id from a shared counter and cancels the session's previous
 * job, and results or errors are delivered on the main-immediate dispatcher only while that id is
 * still the session's latest. onReset cancels the scope's running searches, and searches launched
 * afterwards still run.
 */
package app.search2

import app.search.api.SearchApi
import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.SearchCategoryResponse
import dispatch.DispatcherSet
import com.lanmerex.explore.bean.SessionSt
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchSessionRepository(
    private val searchFallbackApi: SearchApi,
    private val dispatchers: DispatcherSet,
    private val resultMapper: SessionFallbackBuilder = SessionFallbackBuilder(),
) : ReportSink {
    companion object

    data class RequestState(
        val nextOffset: Int,
        val hasMore: Boolean,
        val items: List<UnifiedSearchResultItem>,
    )

    /**
     * SupervisorJob keeps one failing search from cancelling the other sessions' searches in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)

    /**
     * All three maps are keyed by sessionId; requestIds holds the id of the newest request so
     * older results can be told apart and dropped.
     */
    private val jobs = mutableMapOf<String, Job>()
    private val sessionStates = mutableMapOf<String, RequestState>()
    private val requestIds = mutableMapOf<String, Long>()
    private var requestCounter = 0L

    override fun submitReport(
        serviceId: String,
        sessionId: String,
        query: String,
        currentItems: List<UnifiedSearchResultItem>,
        onComplete: (SearchFallbackPage) -> Unit,
        onUpdate: (SearchFallbackPage) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        val state = sessionStates[sessionId]
        // State is missing after reportCleared or before any first search, and hasMore is false
        // after the last page; either way no request is made and the caller's items come back with
        // hasMore false.
        if (state == null || !state.hasMore) {
            onComplete(SearchFallbackPage(currentItems, false))
            return
        }
        launchSearch(
            serviceId = serviceId,
            sessionId = sessionId,
            query = query,
            offset = state.nextOffset,
            replace = false,
            onComplete = onComplete,
            onError = onError
        )
    }

    override fun onReset() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
        sessionStates.clear()
        requestIds.clear()
        scope.coroutineContext.cancelChildren()
    }

    override fun reportAdded(
        serviceId: String,
        sessionId: String,
        query: String,
        onComplete: (SearchFallbackPage) -> Unit,
        onUpdate: (SearchFallbackPage) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Clearing first cancels any in-flight job and drops stored items, so the new offset-0
        // result starts from an empty list.
        reportCleared(sessionId)
        launchSearch(
            serviceId = serviceId,
            sessionId = sessionId,
            query = query,
            offset = 0,
            replace = true,
            onComplete = onComplete,
            onError = onError
        )
    }

    override fun reportRemoved(
        serviceId: String,
        sessionId: String,
        query: String,
        onComplete: (SearchFallbackPage) -> Unit,
        onUpdate: (SearchFallbackPage) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        reportCleared(sessionId)
        launchSearch(
            serviceId = serviceId,
            sessionId = sessionId,
            query = query,
            offset = 0,
            replace = true,
            onComplete = onComplete,
            onError = onError
        )
    }

    override fun reportCleared(sessionId: String) {
        // Dropping the request id makes any result already queued by the cancelled job fail its id
        // check.
        jobs.remove(sessionId)?.cancel()
        sessionStates.remove(sessionId)
        requestIds.remove(sessionId)
    }

    private fun launchSearch(
        serviceId: String,
        sessionId: String,
        query: String,
        offset: Int,
        replace: Boolean,
        onComplete: (SearchFallbackPage) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Example: the counter is at 4, so this request is 5; if another launch for the same
        // session takes 6 before 5 returns, 5's result and error are ignored.
        val requestId = ++requestCounter
        requestIds[sessionId] = requestId
        jobs.remove(sessionId)?.cancel()
        jobs[sessionId] = scope.launch {
            try {
                val response = searchFallbackApi.search(
                    ExploreSearchRequest(
                        query = query,
                        category = "all",
                        verified = false,
                        offset = offset,
                        limit = 20,
                    )
                )
                val mapped = resultMapper.buildItems(
                    serviceId = serviceId,
                    sessionId = sessionId,
                    query = query,
                    sessions = mapSessions(response),
                    revision = requestId
                )
                // State and callbacks are only touched on the main dispatcher, after the id check.
                withContext(dispatchers.mainImmediate) {
                    // Ignore results of a request that has since been superseded
                    if (requestIds[sessionId] != requestId) return@withContext
                    applyResult(sessionId, response, mapped, replace, requestId, onComplete)
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a superseded or cleared job ends quietly instead of
                // reaching onError.
                throw error
            } catch (error: Throwable) {
                withContext(dispatchers.mainImmediate) {
                    if (requestIds[sessionId] != requestId) return@withContext
                    onError(error)
                }
            }
        }
    }

    private fun applyResult(
        sessionId: String,
        response: SearchCategoryResponse,
        mapped: List<UnifiedSearchResultItem>,
        replace: Boolean,
        requestId: Long,
        onComplete: (SearchFallbackPage) -> Unit,
    ) {
        if (requestIds[sessionId] != requestId) return
        val existing = sessionStates[sessionId]?.items ?: listOf()
        // Example: 20 stored items plus 20 new gives 40 when appending, while replace keeps only
        // the 20 new ones.
        val merged = if (replace) mapped else existing + mapped
        // The next offset comes from the server's next value rather than being counted from the
        // items.
        sessionStates[sessionId] = RequestState(
            nextOffset = response.next,
            hasMore = response.hasMore,
            items = merged
        )
        onComplete(SearchFallbackPage(merged, response.hasMore))
    }

    private fun mapSessions(response: SearchCategoryResponse): List<SessionSt> {
        // Null sessions or a null sessionList count as empty; the entries' lists are joined in
        // order.
        val sessions = response.sessions ?: listOf()
        val result = mutableListOf<SessionSt>()
        for (entry in sessions) {
            result.addAll(entry.sessionList ?: listOf())
        }
        return result
    }
}
