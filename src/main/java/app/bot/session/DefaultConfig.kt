/*
 * The fallback sink the account's session manager searches through: the backend's own search
 * (/discovery/search over channels, groups and bots), one request at a time per session. Pages
 * arrive through the first or second callback (first page / following page), failures through the
 * third, all on the main dispatcher.
 */
package app.bot.session

import app.search.api.SearchFallbackApi
import com.lanmerex.explore.bean.ExploreSearchRequest
import dispatch.DispatcherSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefaultConfig(
    private val api: SearchFallbackApi,
    private val dispatchers: DispatcherSet,
) : SearchResultSink {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val jobs = HashMap<String, Job>()

    /** The page after the [history] rows already shown. */
    override fun sendResult(serviceId: String, sessionId: String, query: String, history: MutableList<Any?>?,
                            onFirstPage: Function1<Any?, Any?>, onNextPage: Function1<Any?, Any?>, onError: Function1<Any?, Any?>) {
        load(serviceId, sessionId, query, history?.size ?: 0, onNextPage, onError)
    }

    /** A failed session asks for its first page again. */
    override fun showError(serviceId: String, sessionId: String, query: String,
                           onFirstPage: Function1<Any?, Any?>, onNextPage: Function1<Any?, Any?>, onError: Function1<Any?, Any?>) {
        load(serviceId, sessionId, query, 0, onFirstPage, onError)
    }

    override fun showSuccess(serviceId: String, sessionId: String, query: String,
                             onFirstPage: Function1<Any?, Any?>, onNextPage: Function1<Any?, Any?>, onError: Function1<Any?, Any?>) {
        load(serviceId, sessionId, query, 0, onFirstPage, onError)
    }

    /** Drops the session's request in flight. */
    override fun showMessage(sessionId: String) {
        jobs.remove(sessionId)?.cancel()
    }

    override fun clear() {
        scope.coroutineContext.cancelChildren()
        jobs.clear()
    }

    private fun load(serviceId: String, sessionId: String, query: String, offset: Int,
                     onPage: Function1<Any?, Any?>, onError: Function1<Any?, Any?>) {
        jobs.remove(sessionId)?.cancel()
        val job = scope.launch {
            try {
                val page = withContext(dispatchers.io) { fetch(serviceId, query, offset) }
                onPage.invoke(page)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError.invoke(e)
            }
        }
        jobs[sessionId] = job
        job.invokeOnCompletion { if (jobs[sessionId] === job) jobs.remove(sessionId) }
    }

    private suspend fun fetch(serviceId: String, query: String, offset: Int): FallbackPage {
        val response = api.search(ExploreSearchRequest(query, "all", false, offset, PAGE_SIZE))
        val items = response.sessions.orEmpty().flatMap { category ->
            category.sessionList.orEmpty().map { session ->
                SearchResult(
                    key = "$serviceId:${category.category}:${session.linkName}",
                    title = session.name,
                    username = session.linkName,
                    description = session.desc,
                    type = when (category.category) {
                        "channel" -> ChatType.CHANNEL
                        "group" -> ChatType.GROUP
                        "bot" -> ChatType.BOT
                        else -> ChatType.UNKNOWN
                    },
                    provider = ProviderType.FALLBACK,
                )
            }
        }
        return FallbackPage(items, response.hasMore)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
