/*
 * A tab entry with an integer type and a visibility flag that defaults to true.
 */
package app.tabs

data class TabTitle(
        val type: Int,
        val name: String,
        var visible: Boolean = true
)
