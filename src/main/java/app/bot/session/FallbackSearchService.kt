/*
 * The built-in fallback service: asks the fallback sink (DefaultConfig, the backend's own search)
 * for a session's pages.
 */
package app.bot.session

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FallbackSearchService(
    config: SearchServiceConfig,
    private val adapter: SearchResultSink,
    listener: SessionUpdateListener,
) : BaseSearchService(config, listener) {

    /** First page (showSuccess), the page after the rows shown (sendResult), or a retry (showError). */
    override suspend fun search(session: SearchSession, action: PagerAction?): FallbackPage =
        suspendCancellableCoroutine { cont ->
            val onPage: (FallbackPage) -> Unit = { page -> if (cont.isActive) cont.resume(page) }
            val onError: (Throwable) -> Unit = { error -> if (cont.isActive) cont.resumeWithException(error) }
            when {
                action == PagerAction.NEXT_PAGE ->
                    adapter.sendResult(config.id, session.id, session.query, session.results, onPage, onPage, onError)
                session.stage == SearchState.FAILED || session.stage == SearchState.TIMEOUT ->
                    adapter.showError(config.id, session.id, session.query, onPage, onPage, onError)
                else -> adapter.showSuccess(config.id, session.id, session.query, onPage, onPage, onError)
            }
        }

    override fun onCancelled(sessionId: String) {
        adapter.showMessage(sessionId)
    }

    override fun dispose() {
        adapter.clear()
        super.dispose()
    }
}
