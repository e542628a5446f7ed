/*
 * Links a search service, by serviceId, to one of its sessions.
 */
package app.search2

data class SearchServiceSessionRef(
    val serviceId: String,
    val sessionId: String
)
