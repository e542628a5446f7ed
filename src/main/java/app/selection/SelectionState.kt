/*
 * Holds an enabled flag plus mutable sets of selected and visible items.
 */
package app.selection

class SelectionState {
	@JvmField
	var enabled = true
	@JvmField
	val selectedItems = mutableSetOf<Any>()
	@JvmField
	val visibleItems = mutableSetOf<Any>()
	fun clearSelection() {
		selectedItems.clear()
	}

	companion object
}
