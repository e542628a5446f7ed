/*
 * Exposes click-tracking and flush entry points; neither call hands anything to a reporter.
 */
package app.analytics

import app.diagnostics.ClickType2

internal object ClickTracker {

    // 只构建 `function_id` 参数，并不上报。
    fun trackClick(clickType: ClickType2) {
        val params = buildMap<String, String> {
            put("function_id", clickType.value)
        }
    }

    // 无操作。
    fun flush() {
    }
}
