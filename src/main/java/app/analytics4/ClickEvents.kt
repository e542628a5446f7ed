/*
 * Builds parameter maps for page, source and amount clicks, keyed by source_page, amount and type.
 * Click types supply their values through reportValue. reset has no body.
 */
package app.analytics4

import clicktype.AmountClickType
import clicktype.PageClickType
import clicktype.SourceClickType

object ClickEvents {

    fun reset() {
    }

    fun trackPageClick(clickType: PageClickType) {
        mutableMapOf<String, Any?>().apply {
            put("source_page", clickType.reportValue())
        }
    }

    fun trackSourceClick(clickType: SourceClickType) {
        mutableMapOf<String, Any?>().apply {
            put("source_page", clickType.reportValue())
        }
    }

    fun trackAmountClick(amount: Int, clickType: AmountClickType) {
        mutableMapOf<String, Any?>().apply {
            put("amount", amount)
            put("type", clickType.reportValue())
        }
    }

    fun trackAmount(amount: Int) {
        mutableMapOf<String, Any?>().apply {
            put("amount", amount)
        }
    }
}
