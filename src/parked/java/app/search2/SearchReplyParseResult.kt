/*
 * Groups InlineResult candidates with their SearchReplyControls; neither field has a default.
 */
package app.search2

internal data class SearchReplyParseResult(
    val candidates: List<InlineResult>,
    val controls: SearchReplyControls,
)
