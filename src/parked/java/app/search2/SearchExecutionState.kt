/*
 * Records one search run: its query, services, per-bot session references and an optional fallback
 * session.
 */
package app.search2

data class SearchExecutionState(
    val executionId: String,
    val query: String,
    val searchServices: List<ActiveSearchService>,
    val botSessions: List<SearchServiceSessionRef>,
    val fallbackSession: SearchServiceSessionRef?
)
