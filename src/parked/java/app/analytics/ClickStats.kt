/*
 * Builds ordered parameter maps for click statistics from the click enums' value fields and from
 * integer amounts. reportSourcePage and reportSourceType both write to the same source_page key.
 */
package app.analytics

import app.diagnostics.ClickAmountType
import app.diagnostics.ClickSourceType
import app.diagnostics.ClickType
import java.util.LinkedHashMap

object ClickStats {
    fun onClickEmpty() {
    }

    fun reportSourcePage(clickType: ClickType) {
        val map = LinkedHashMap<String, Any>()
        map["source_page"] = clickType.value
    }

    /**
     * The amount goes in before the type, and LinkedHashMap keeps that order.
     */
    fun reportAmountType(i: Int, clickType: ClickAmountType) {
        val map = LinkedHashMap<String, Any>()
        map["amount"] = i
        map["type"] = clickType.value
    }

    fun reportSourceType(clickType: ClickSourceType) {
        val map = LinkedHashMap<String, Any>()
        map["source_page"] = clickType.value
    }

    fun reportAmount(i: Int) {
        val map = LinkedHashMap<String, Any>()
        map["amount"] = i
    }
}
