/*
 * Holds a pager's height, start and end padding, and optional click listener.
 */
package app.tabs2

data class PagerParams(
    val height: Int,
    val paddingStart: Int,
    val paddingEnd: Int,
    val pagerClickListener: PagerClickListener?
)
