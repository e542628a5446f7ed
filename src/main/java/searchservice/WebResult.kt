/*
 * The source payload of a search result found on the web rather than in the messenger: the page's
 * address and a second address to open when the first is missing or blank.
 */
package searchservice

data class WebResult(
    val url: String?,
    val fallbackUrl: String?,
)
