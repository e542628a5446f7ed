/*
 * Immutable record of one pending search request to a service within a dialog; since every field
 * is val, progress is recorded by building a new copy.
 */
package app.search2

import coroutines.Job

/**
 * New instances start awaiting the request message, with no message ids or timeout job set.
 */
data class SearchPendingRequest(
    val sessionId: String,
    val serviceId: String,
    val dialogId: Long,
    val query: String,
    val phase: SearchPhase,
    val topicId: Long = 0L,
    val requestOrder: Long,
    val createdAt: Long = System.currentTimeMillis(),
    val stage: SearchStage = SearchStage.AWAITING_REQUEST_MESSAGE,
    val requestLocalMessageId: Int? = null,
    val requestServerMessageId: Int? = null,
    val requestMessageDate: Int? = null,
    val replyMessageId: Int? = null,
    val timeoutJob: Job? = null,
)
