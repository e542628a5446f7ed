/*
 * One search over the account's search services: its id and query, the services it asked (in tab
 * order), the session each service runs for it, and the built-in fallback's session once the
 * fallback is searched.
 */
package searchservice

import app.search2.SearchServiceSessionRef

data class SearchExecution(
    val executionId: String,
    val query: String,
    val services: List<Service>,
    val sessionRefs: List<SearchServiceSessionRef>,
    val fallbackSession: SearchServiceSessionRef?,
) {
    /** A service as its tab shows it. */
    data class Service(
        val serviceId: String,
        val title: String,
    )
}
