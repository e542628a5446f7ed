/*
 * Draft of one search candidate: its title, source and peer details, and an optional message id
 * and description.
 */
package app.search2

data class SearchCandidateDraft(
    val title: String,
    val titleFromUrlText: Boolean,
    val sourceUrl: String,
    val peerUrl: String,
    val peerUsername: String?,
    val messageId: Int?,
    val description: String?
)
