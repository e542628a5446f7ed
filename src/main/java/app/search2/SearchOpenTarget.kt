/*
 * Bundles optional identifiers for an open target; each field is null unless set.
 */
package app.search2

data class SearchOpenTarget(
    val openObject: Marker? = null,
    val peerId: Long? = null,
    val username: String? = null,
    val sourceUrl: String? = null,
    val messageId: Int? = null,
    val topicId: Int? = null,
)
