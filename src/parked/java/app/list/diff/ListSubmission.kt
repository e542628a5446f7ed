/*
 * A submitted list with an optional acknowledgement. fail, markPublished and markSuperseded pass
 * through to that acknowledgement and do nothing when it is null.
 */
package app.list.diff

import app.list.ack.Acknowledgement

internal data class ListSubmission(
    val id: Long,
    val items: List<Any?>,
    val upstreamGeneration: Long?,
    val acknowledgement: Acknowledgement?,
) {
    fun fail(cause: Throwable) {
        acknowledgement?.fail(cause)
    }

    fun markPublished() {
        acknowledgement?.status = SubmissionStatus.PUBLISHED
    }

    fun markSuperseded() {
        acknowledgement?.status = SubmissionStatus.SUPERSEDED
    }
}
