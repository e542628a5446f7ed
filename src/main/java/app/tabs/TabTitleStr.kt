/*
 * A tab entry with a string type and a visibility flag that defaults to true.
 */
package app.tabs

data class TabTitleStr(
        val type: String,
        val name: String,
        var visible: Boolean = true
)
