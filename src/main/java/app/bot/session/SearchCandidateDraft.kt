/*
 * Describes a search candidate by its title, source and peer URLs, with an optional peer username,
 * message id and description.
 */
package app.bot.session

data class SearchCandidateDraft(
    val title: String,
    val titleFromUrlText: Boolean,
    val sourceUrl: String,
    val peerUrl: String,
    val peerUsername: String?,
    val messageId: Int?,
    val description: String?
)
