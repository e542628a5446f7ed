/*
 * Holds reply controls and a count of ignored buttons, defaulting to empty and zero.
 */
package app.search2

internal data class SearchReplyControls(
    val controls: List<SearchReplyControl> = emptyList(),
    val ignoredButtonCount: Int = 0,
) {
    /**
     * Only the first control with a matching action is returned, so later duplicates are never
     * found; null when none match.
     */
    fun findControl(action: SearchReplyAction): SearchReplyControl? {
        return controls.firstOrNull { control -> control.action == action }
    }
}
