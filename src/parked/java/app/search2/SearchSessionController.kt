/*
 * Drives search sessions held in the inherited registry through a ReportSink. Each entry point
 * looks up an active session, moves it into the SEARCHING stage through updateSession, and only
 * then hands the request to the sink along with callbacks. Every callback ends in publishPage or
 * publishError, which rewrite that session into RESULT_READY or FAILED. A session that is not
 * found, or for which updateSession returns null, never reaches the sink. A synchronous throw from
 * the sink also leaves the session FAILED.
 */
package app.search2

internal class SearchSessionController(
    config: SearchServiceConfig,
    private val fallbackAdapter: ReportSink,
    listener: EventDispatcher?,
) : SessionRegistry(config, listener),
    UrlMatcher,
    ClassifierCallback {
    override fun onStarted() {
        fallbackAdapter.onReset()
    }

    override fun matchesPattern(
        sessionId: String,
        action: SearchReplyAction,
    ): Boolean {
        // Only NEXT_PAGE is handled; any other action returns false and leaves the session
        // untouched.
        if (action != SearchReplyAction.NEXT_PAGE) {
            return false
        }
        // This snapshot is taken before the stage change, and it supplies the query and the
        // current resultItems that are passed to the sink.
        val session = findActiveSession(sessionId) ?: return false
        // SEARCHING must be set before the sink call. If the sink ran a callback synchronously and
        // this update came after it, the update would overwrite the RESULT_READY or FAILED state
        // that the callback wrote.
        if (updateSession(sessionId) { it.toSearchingState() } == null) {
            return false
        }
        return try {
            fallbackAdapter.submitReport(
                serviceId = policy.serviceId,
                sessionId = sessionId,
                query = session.query,
                resultItems = session.resultItems,
                onFirstPageLoaded = { firstPage -> onPageLoadedForSession(sessionId, session, firstPage) },
                onNextPageLoaded = { nextPage -> onPageLoadedByKey(sessionId, session, nextPage) },
                onDone = { throwable -> onPageError(sessionId, throwable) },
            )
            // Returning true only means the sink accepted the request; the outcome arrives through
            // the callbacks.
            true
        } catch (throwable: Throwable) {
            // The session becomes FAILED with the exception's message, which may be null.
            publishError(sessionId, throwable.message)
            false
        }
    }

    /**
     * Restarts the search for the same query and keeps the existing items, then sends a
     * non-follow-up request.
     */
    override fun matchesUrl(sessionId: String): Boolean {
        val session = findActiveSession(sessionId) ?: return false
        if (updateSession(sessionId) { it.restartSearch() } == null) {
            return false
        }
        // Passing the pre-update snapshot is harmless because fetchPage reads only sessionId and
        // query, and the transition changes neither.
        fetchPage(session, isFollowUp = false)
        // This returns true even if the sink threw, because fetchPage turns the throw into a
        // FAILED session instead of propagating it.
        return true
    }

    /**
     * Unlike matchesUrl, this empties resultItems and updatedResultKey, clears noMoreData and raises
     * resultRevision by one before fetching (for example, revision 4 becomes 5).
     */
    override fun matchesDomain(sessionId: String): Boolean {
        findActiveSession(sessionId) ?: return false
        val nextSession =
            updateSession(sessionId) {
                it.toReadyWithEmptyItems()
            }
        if (nextSession == null) {
            return false
        }
        fetchPage(nextSession, isFollowUp = false)
        return true
    }

    /**
     * Works like matchesUrl, but the request is a follow-up.
     */
    override fun matchesPath(sessionId: String): Boolean {
        val session = findActiveSession(sessionId) ?: return false
        if (updateSession(sessionId) { it.resetToSearching() } == null) {
            return false
        }
        fetchPage(session, isFollowUp = true)
        return true
    }

    /**
     * The sink hears of the clear before the registry's own handling runs. The superclass result
     * is returned unchanged.
     */
    override fun isAllowedText(sessionId: String): Boolean {
        fallbackAdapter.reportCleared(sessionId)
        return super.isAllowedText(sessionId)
    }

    override fun isBlockedText(sessionId: String): Boolean {
        fallbackAdapter.reportCleared(sessionId)
        return super.isBlockedText(sessionId)
    }

    /**
     * Completion and failure signals are ignored; session outcomes come only through the sink
     * callbacks.
     */
    override fun onCompleted() = Unit

    override fun onFailed() = Unit

    /**
     * isFollowUp picks the sink call: true uses reportAdded and false uses reportRemoved. Both
     * receive the same three callbacks, bound to this snapshot.
     */
    private fun fetchPage(
        session: SearchSession,
        isFollowUp: Boolean,
    ) {
        try {
            if (isFollowUp) {
                fallbackAdapter.reportAdded(
                    serviceId = policy.serviceId,
                    sessionId = session.sessionId,
                    query = session.query,
                    onNextPageLoaded = { page -> onNextPageLoaded(session, page) },
                    onFirstPageLoaded = { page -> onFirstPageLoaded(session, page) },
                    onDone = { throwable -> onPageFailed(session, throwable) },
                )
            } else {
                fallbackAdapter.reportRemoved(
                    serviceId = policy.serviceId,
                    sessionId = session.sessionId,
                    query = session.query,
                    onNextPageLoaded = { page -> onNextPageLoaded(session, page) },
                    onFirstPageLoaded = { page -> onFirstPageLoaded(session, page) },
                    onDone = { throwable -> onPageFailed(session, throwable) },
                )
            }
        } catch (throwable: Throwable) {
            // Only synchronous throws land here; failures reported later go through onDone.
            publishError(session.sessionId, throwable.message)
        }
    }

    /**
     * All four page handlers publish the same way: the page replaces the session's items rather
     * than being appended to them.
     */
    private fun onFirstPageLoaded(
        session: SearchSession,
        page: SearchFallbackPage,
    ) {
        publishPage(session.sessionId, session.query, page)
    }

    private fun onNextPageLoaded(
        session: SearchSession,
        page: SearchFallbackPage,
    ) {
        publishPage(session.sessionId, session.query, page)
    }

    private fun onPageFailed(
        session: SearchSession,
        throwable: Throwable,
    ) {
        publishError(session.sessionId, throwable.message)
    }

    private fun onPageLoadedForSession(
        sessionId: String,
        session: SearchSession,
        page: SearchFallbackPage,
    ) {
        publishPage(sessionId, session.query, page)
    }

    private fun onPageLoadedByKey(
        sessionId: String,
        session: SearchSession,
        page: SearchFallbackPage,
    ) {
        publishPage(sessionId, session.query, page)
    }

    private fun onPageError(
        sessionId: String,
        throwable: Throwable,
    ) {
        publishError(sessionId, throwable.message)
    }

    private fun publishPage(
        sessionId: String,
        query: String,
        page: SearchFallbackPage,
    ) {
        // The lambda receives the registry's current session, not the snapshot captured when the
        // request began.
        updateSession(sessionId) { session ->
            buildReadyState(
                page = page,
                session = session,
            )
        }
    }

    private fun publishError(
        sessionId: String,
        message: String?,
    ) {
        updateSession(sessionId) { session ->
            session.toFailedState(message)
        }
    }

    private fun SearchSession.resetToSearching(): SearchSession {
        return copy(
            stage = SearchStage2.SEARCHING,
            canLoadMore = false,
            failure = null,
        )
    }

    private fun SearchSession.toSearchingState(): SearchSession {
        return copy(
            stage = SearchStage2.SEARCHING,
            canLoadMore = false,
            failure = null,
        )
    }

    /**
     * Enters SEARCHING with an empty list and no key, so paging starts over.
     */
    private fun SearchSession.toReadyWithEmptyItems(): SearchSession {
        return copy(
            stage = SearchStage2.SEARCHING,
            resultItems = emptyList(),
            resultRevision = resultRevision + 1,
            updatedResultKey = null,
            canLoadMore = false,
            noMoreData = false,
            failure = null,
        )
    }

    private fun SearchSession.toFailedState(message: String?): SearchSession {
        return copy(
            stage = SearchStage2.FAILED,
            canLoadMore = false,
            failure =
                SearchSessionFailure(
                    kind = SearchFailureKind.EXECUTION,
                    message = message,
                ),
        )
    }

    private fun SearchSession.restartSearch(): SearchSession {
        return copy(
            stage = SearchStage2.SEARCHING,
            canLoadMore = false,
            failure = null,
        )
    }

    private companion object {
        /**
         * Builds RESULT_READY from a single page. The page items replace the list, truncated to
         * 200. For example, 250 items with canLoadMore true keep 200 items; because 200 is not
         * below 200, the session gets canLoadMore false and noMoreData true. With 50 items and
         * canLoadMore true, all 50 are kept, canLoadMore stays true and noMoreData is false.
         */
        fun buildReadyState(
            page: SearchFallbackPage,
            session: SearchSession,
        ): SearchSession {
            val safeResultKey = page.updatedResultKey
            val canLoadMore = page.canLoadMore
            val maxVisibleResults = 200
            // Results are capped; more may be loaded only while the list stays below the cap.
            val items = if (page.items.size > maxVisibleResults)
                page.items.take(maxVisibleResults)
            else
                page.items
            // noMoreData is always the opposite of canLoadMore.
            val capped = canLoadMore && items.size < maxVisibleResults
            return session.copy(
                stage = SearchStage2.RESULT_READY,
                resultItems = items,
                resultRevision = session.resultRevision + 1,
                updatedResultKey = safeResultKey,
                canLoadMore = capped,
                noMoreData = !capped,
                failure = null,
            )
        }
    }
}
