/*
 * What a search services result page asks of the screen that holds it (found in ServerBus under
 * the page's server name): the cached state of its execution and service, and the page's actions
 * (open a result, load more, refresh, retry a timed-out session, report an empty page). Pages
 * register a Listener to hear when their state changed or when every page was cleared.
 */
package com.lanmerex.search

import app.search.state.SearchResultPageState
import app.search2.UnifiedSearchResultItem

interface SearchPageHost {
    fun getPageState(executionId: String, serviceId: String): SearchResultPageState?

    fun onItemClick(item: UnifiedSearchResultItem)

    fun onLoadMore(serviceId: String, sessionId: String?)

    fun onRefresh(serviceId: String, sessionId: String?)

    fun onRetry(serviceId: String, sessionId: String?)

    fun onPageEmpty(serviceId: String)

    fun registerSubPage(subPage: Listener)

    fun unregisterSubPage(subPage: Listener)

    interface Listener {
        fun onPageChanged(executionId: String, serviceId: String)

        fun onPagesCleared()
    }
}
