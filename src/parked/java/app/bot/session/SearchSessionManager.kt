/*
 * Drives search sessions kept in the inherited session store and runs their searches through a
 * fallback adapter. Each entry point first looks up an active session and rewrites it with
 * updateSession using one of the private copy helpers, and only then starts the search. The
 * adapter reports back through callbacks: a loaded page becomes RESULT_READY through withResults,
 * and a failure becomes FAILED through withError. A call returns false when no active session
 * exists or when the update yields null.
 */
package app.bot.session

class SearchSessionManager(
    config: SearchConfig,
    private val fallbackAdapter: SearchResultSink,
    listener: ResultCallback2
) : AbstractSessionStore(config, listener), KeywordMatcher, SessionListener {

    /**
     * Clears the results, drops the page token and advances pageOffset, then runs a normal
     * (non-error) search.
     */
    override fun isAdLink(sessionId: String): Boolean {
        findActiveSession(sessionId) ?: return false
        val updated = updateSession(sessionId) { it.startNextPage() } ?: return false
        runSearch(updated, asError = false)
        return true
    }

    /**
     * runSearch reads only sessionId and query, and no update helper changes these, so the
     * pre-update session is enough here.
     */
    override fun isBlockedKeyword(sessionId: String): Boolean {
        val session = findActiveSession(sessionId) ?: return false
        updateSession(sessionId) { it.startSearching() } ?: return false
        runSearch(session, asError = false)
        return true
    }

    /**
     * Cancels any adapter work still pending for the session before the base store handles it;
     * isBlockedUrl does the same.
     */
    override fun isBlockedText(sessionId: String): Boolean {
        fallbackAdapter.cancel(sessionId)
        return super.isBlockedText(sessionId)
    }

    override fun isBlockedUrl(sessionId: String): Boolean {
        fallbackAdapter.cancel(sessionId)
        return super.isBlockedUrl(sessionId)
    }

    /**
     * Same steps as isBlockedKeyword, but the search goes through the adapter's showError path.
     */
    override fun isPolitical(sessionId: String): Boolean {
        val session = findActiveSession(sessionId) ?: return false
        updateSession(sessionId) { it.resetToSearching() } ?: return false
        runSearch(session, asError = true)
        return true
    }

    /**
     * Handles only NEXT_PAGE. Paging continues from the nextPageToken captured before the update.
     * If sendResult throws, the session is marked failed and the call returns false.
     */
    override fun matchesAction(sessionId: String, action: PagerAction): Boolean {
        if (action != PagerAction.NEXT_PAGE) {
            return false
        }
        val session = findActiveSession(sessionId) ?: return false
        updateSession(sessionId) { it.toSearching() } ?: return false
        try {
            fallbackAdapter.sendResult(
                model.options,
                sessionId,
                session.query,
                session.nextPageToken,
                { page -> showPage(sessionId, session.query, page) },
                { page -> showPage(sessionId, session.query, page) },
                { error -> failSession(sessionId, error.message) }
            )
            return true
        } catch (error: Throwable) {
            failSession(sessionId, error.message)
            return false
        }
    }

    override fun onConnected() {
        // Pending adapter state is cleared on each new connection; disconnect and error events do
        // nothing.
        fallbackAdapter.clear()
    }

    override fun onDisconnected() {
    }

    override fun onError() {
    }

    private fun showPage(sessionId: String, query: String, page: SearchPage) {
        updateSession(sessionId) {
            it.withResults(page)
        }
    }

    private fun runSearch(session: SearchSession, asError: Boolean) {
        try {
            // Both success lambdas store the page the same way, and the failure lambda stores the
            // error message.
            val callback = { page: SearchPage -> showPage(session.sessionId, session.query, page) }
            val onLoaded = { page: SearchPage -> showPage(session.sessionId, session.query, page) }
            val onFailed = { error: Throwable -> failSession(session.sessionId, error.message) }
            if (asError) {
                fallbackAdapter.showError(
                    model.options,
                    session.sessionId,
                    session.query,
                    callback,
                    onLoaded,
                    onFailed
                )
            } else {
                fallbackAdapter.showSuccess(
                    model.options,
                    session.sessionId,
                    session.query,
                    callback,
                    onLoaded,
                    onFailed
                )
            }
        } catch (error: Throwable) {
            failSession(session.sessionId, error.message)
        }
    }

    private fun failSession(sessionId: String, message: String?) {
        updateSession(sessionId) {
            it.withError(message)
        }
    }

}

private const val MAX_RESULTS = 200

/**
 * startSearching, toSearching and resetToSearching build the same state: SEARCHING, no next page
 * and no error, with results and page token kept.
 */
private fun SearchSession.startSearching(): SearchSession {
    return copy(
        status = SearchStatus.SEARCHING,
        hasNextPage = false,
        error = null
    )
}

private fun SearchSession.toSearching(): SearchSession {
    return copy(
        status = SearchStatus.SEARCHING,
        hasNextPage = false,
        error = null
    )
}

private fun SearchSession.startNextPage(): SearchSession {
    return copy(
        status = SearchStatus.SEARCHING,
        results = emptyList(),
        pageOffset = pageOffset + 1,
        nextPageToken = null,
        hasNextPage = false,
        notifySearchStarted = false,
        error = null
    )
}

private fun SearchSession.resetToSearching(): SearchSession {
    return copy(
        status = SearchStatus.SEARCHING,
        hasNextPage = false,
        error = null
    )
}

private fun SearchSession.withResults(page: SearchPage): SearchSession {
    // Results are capped; further pages are only offered while below the cap
    val visible = if (page.items.size > MAX_RESULTS) {
        page.items.take(MAX_RESULTS)
    } else {
        page.items
    }
    // With the cap of 200, a 250-item page with hasMore true shows 200 items and sets hasNextPage
    // false. A 150-item page with hasMore true keeps hasNextPage true.
    val hasNextPage = page.hasMore && visible.size < MAX_RESULTS
    return copy(
        status = SearchStatus.RESULT_READY,
        results = visible,
        pageOffset = pageOffset + 1,
        nextPageToken = page.nextPageToken,
        hasNextPage = hasNextPage,
        notifySearchStarted = !hasNextPage,
        error = null
    )
}

/**
 * Keeps the existing results, pageOffset and token; only the status, the paging flag and the error
 * change.
 */
private fun SearchSession.withError(message: String?): SearchSession {
    return copy(
        status = SearchStatus.FAILED,
        hasNextPage = false,
        error = SearchError(
            SearchErrorKind.EXECUTION,
            message
        )
    )
}
