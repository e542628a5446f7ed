/*
 * Bundles tabs, pager items and page states with the selected service, whether the user chose it,
 * and its index.
 */
package app.search.state

data class SearchServiceRenderProjection(
    val serviceTabs: List<SearchServiceTabItem>,
    val pagerItems: List<SearchServicePagerItem>,
    val pageStates: List<SearchResultPageState>,
    val selectedServiceId: String?,
    val userSelectedService: Boolean,
    val selectedIndex: Int
)
