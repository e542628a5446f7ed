/*
 * One service's session for a query: where it stands (SearchState), the results shown so far, the
 * page they reach, the key of the last updated result (null before any), and whether the service
 * offers more.
 */
package searchservice

import app.bot.session.SearchState
import app.search2.UnifiedSearchResultItem

data class ServiceSession(
    val sessionId: String,
    val state: SearchState,
    val items: List<UnifiedSearchResultItem>,
    val page: Long,
    val cursor: String?,
    val hasMore: Boolean,
)
