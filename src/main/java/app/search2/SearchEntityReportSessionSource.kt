/*
 * Ties one session id to its service config and data source.
 */
package app.search2

data class SearchEntityReportSessionSource(
    val config: SearchServiceConfig,
    val sessionId: String,
    val dataSource: SearchSessionDataSource
)
