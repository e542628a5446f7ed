/*
 * Builds small parameter maps that pair a type label with an OS string, where null becomes empty,
 * or with an integer amount.
 */
package app.analytics

import java.util.HashMap

object TypeStats {
    fun onEmpty() {
    }

    fun reportOsType(type: String, os: String?) {
        val map = HashMap<String, Any>()
        map["os"] = os ?: ""
        map["type"] = type
    }

    fun reportAmountType(type: String, i: Int) {
        val map = HashMap<String, Any>()
        map["amount"] = i
        map["type"] = type
    }
}
