/*
 * Carries the ResultFilter used as the risk-control pipeline for a search session.
 */
package app.search2

data class SearchSessionContext(
    val riskControlPipeline: ResultFilter
)
