/*
 * The value model CyvoVanSessionManager and its search services share: one search session per
 * service and query (stage, the bot's reply keyboard and candidates, the results, a failure), and
 * the results with the peer each one names.
 */
package app.bot.session

/** One service's search for one query; every change is a copy. */
data class SearchSession(
    val id: String,
    val query: String,
    val stage: SearchState = SearchState.IDLE,
    val results: List<SearchResult> = emptyList(),
    val keyboard: SessionKeyboard = SessionKeyboard(),
    val candidates: List<SearchCandidate> = emptyList(),
    val failure: SessionFailure? = null,
    val requestMessageId: Int? = null,
    val replyMessageId: Int? = null,
    val pendingAction: PagerAction? = null,
    val lastReplyPreview: String? = null,
    val hasMore: Boolean = false,
)

/** The controls a bot's reply offered (callback buttons it recognised) and how many it skipped. */
data class SessionKeyboard(
    val controls: List<KeyboardControl> = emptyList(),
    val ignoredButtonCount: Int = 0,
) {
    fun find(kind: PagerAction): KeyboardControl? = controls.firstOrNull { it.kind == kind }
}

/** One callback button of a bot's reply: what it does, its label and the data it sends back. */
class KeyboardControl(
    val kind: PagerAction,
    val text: String,
    val data: ByteArray,
)

/** A link a bot's reply names: its title, the peer's username, the link and the text around it. */
data class SearchCandidate(
    val title: String,
    val peer: String,
    val source: String,
    val description: String? = null,
)

data class SessionFailure(
    val kind: FailureKind,
    val message: String?,
)

/**
 * One result row. isNew stays true until the row was shown once (ResultDisplayAdapter.displaySession
 * clears it), so each row is reported once.
 */
data class SearchResult(
    val key: String,
    val title: String,
    val username: String?,
    val description: String? = null,
    val peerId: Long? = null,
    val type: ChatType = ChatType.UNKNOWN,
    val provider: ProviderType = ProviderType.BOT,
    val isNew: Boolean = true,
)

/** A fallback page: its rows and whether another page follows. */
data class FallbackPage(
    val items: List<SearchResult>,
    val hasMore: Boolean,
)
