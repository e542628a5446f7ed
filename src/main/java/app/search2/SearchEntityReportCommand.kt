/*
 * Requests an entity report for one execution's source, with a flag for consuming removed
 * sessions.
 */
package app.search2

data class SearchEntityReportCommand(
    val executionId: String,
    val source: SearchExecutionEntityReportSource,
    val consumeRemovedSessions: Boolean
)
