/*
 * Holds one search session's state as an immutable value, so each change is a copy. Defaults give
 * a new session: stage IDLE, no dialog or messages, empty candidates and results, zero generation
 * and revision, no failure.
 */
package app.search2

data class SearchSession(
    val sessionId: String,
    val query: String,
    val stage: SearchStage2 = SearchStage2.IDLE,
    val dialogId: Long? = null,
    val requestMessageId: Int? = null,
    val replyMessageId: Int? = null,
    val pendingControlAction: SearchReplyAction? = null,
    val controls: SearchReplyControls = SearchReplyControls(),
    val candidates: List<BotSearchCandidate> = emptyList(),
    val resultItems: List<NekoSearchItem> = emptyList(),
    val resultGeneration: Long = 0L,
    val resultRevision: Long = 0L,
    val updatedResultKey: String? = null,
    val lastReplyPreview: String? = null,
    val canLoadMore: Boolean = false,
    val noMoreData: Boolean = false,
    val failure: SearchSessionFailure? = null
)
