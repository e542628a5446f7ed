/*
 * Describes one service tab by its service id and display title.
 */
package app.search.state

data class SearchServiceTabItem(
    val serviceId: String,
    val title: String
)
