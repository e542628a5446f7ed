/*
 * Records whether a dialog exists and has history, with a source label.
 */
package app.search2

data class SearchDialogState(
    val exists: Boolean,
    val hasHistory: Boolean,
    val source: String
)
