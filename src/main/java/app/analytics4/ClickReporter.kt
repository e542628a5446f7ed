/*
 * Maps a ClickType to its function_id value for click reporting.
 */
package app.analytics4

import app.analytics2.ClickType

object ClickReporter {

    // Builds the parameters but sends no event.
    fun reportClick(clickType: ClickType) {
        val params = mutableMapOf<String, Any>()
        params["function_id"] = clickType.value
    }

    fun doNothing() {
    }

    // A tap on an entry that carried a new-feature dot.
    fun dotInterface() {
        app.analytics2.EventTracker.track("dot_interface", emptyMap())
    }
}
