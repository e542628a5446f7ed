/*
 * Builds key-value maps for string and integer events; warmUp does nothing.
 */
package app.analytics4

internal object EventReporter {

    fun warmUp() {
    }

    fun reportStringEvent(type: String, os: String?) {
        // The event data is assembled but not sent anywhere.
        val data = HashMap<String, Any>()
        // A null os is stored as an empty string.
        data["os"] = os ?: ""
        data["type"] = type
    }

    fun reportIntEvent(type: String, amount: Int) {
        // The event data is assembled but not sent anywhere.
        val data = HashMap<String, Any>()
        data["amount"] = amount
        data["type"] = type
    }
}
