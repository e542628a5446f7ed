/*
 * Sends named analytics events to the app's Firebase Analytics instance, with no parameters or
 * with a map turned into a Bundle of strings. If that instance is null, nothing is logged.
 */
package app.analytics

import android.os.Bundle
import org.telegram.messenger.ApplicationLoader

object FirebaseEventLogger {
    fun logEvent(eventName: String) {
        logEventNoParams(eventName, false)
    }

    fun logEventWithParams(eventName: String, params: Map<String?, Any?>) {
        logEventInternal(eventName, params, false)
    }

    fun logEventInternal(eventName: String, params: Map<String?, Any?>, includeGeneralInfo: Boolean) {
        val bundle = Bundle()
        for (key in params.keys) {
            // Each value becomes a string, so a null value is stored as the text "null".
            bundle.putString(key, params[key].toString())
        }

        ApplicationLoader.mFirebaseAnalytics?.logEvent(eventName, bundle)
    }

    fun logEventNoParams(eventName: String, includeGeneralInfo: Boolean) {
        ApplicationLoader.mFirebaseAnalytics?.logEvent(eventName, null as Bundle?)
    }
}
