/*
 * Holds the query and sessions behind an entity report, plus the keys already reported.
 */
package app.search2

data class SearchExecutionEntityReportSource(
    val query: String,
    val sessions: List<SearchEntityReportSessionSource>,
    val reportedEntityKeys: MutableSet<String> = linkedSetOf()
)
