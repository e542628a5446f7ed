/*
 * Identifies one pager page by server name, execution, service and account.
 */
package app.search.state

data class SearchServicePagerItem(
    val serverName: String,
    val executionId: String,
    val serviceId: String,
    val currentAccount: Int
)
