/*
 * Renders page states as a compact bracketed string, with one brace group per page showing
 * service, stage, item count and timeout.
 */
package app.search.state

internal fun List<SearchResultPageState>.toDisplayString(): String = formatPageStates(this)

internal fun formatPageStates(pageStates: List<SearchResultPageState>): String {
    if (pageStates.isEmpty()) {
        return "[]"
    }
    return pageStates.joinToString(prefix = "[", postfix = "]") { pageState -> formatPageState(pageState) }
}

/**
 * Items are summarized by their count only, so their contents never appear in the output.
 */
fun formatPageState(pageState: SearchResultPageState): CharSequence =
    "{serviceId=${pageState.serviceId},stage=${pageState.stage},itemCount=${pageState.items.size},timeout=${pageState.isTimeout}}"
