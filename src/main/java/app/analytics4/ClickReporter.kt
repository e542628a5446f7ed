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
}
