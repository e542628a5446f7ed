/*
 * Turns attribute maps into a Bundle and passes them to NetworkProbeManager.storeAlias for an
 * account; the other entry points fill in the selected account.
 */
package app.analytics4

import android.os.Bundle
import app.ids.NetworkProbeManager
import org.telegram.messenger.UserConfig

object EventLogger {

    fun logEvent(eventName: String) {
        logEventNoParams(eventName, false)
    }

    fun logEventWithParams(eventCode: String, params: Map<String, Any>) {
        logEventDefault(eventCode, params, false)
    }

    fun logEventForAccount(
        eventCode: String,
        params: Map<String, Any>,
        account: Int,
    ) {
        val bundle = Bundle()
        for ((key, value) in params) {
            // Every value is turned into a string, so true arrives as "true".
            bundle.putString(key, value.toString())
        }
        NetworkProbeManager.storeAlias.logEvent(eventCode, bundle, account)
    }

    fun logEventDefault(eventName: String, attrs: Map<String, Any>, fromPermission: Boolean) {
        logEventForAccount(eventName, attrs, UserConfig.selectedAccount)
    }

    fun logEventNoParams(eventName: String, fromPermission: Boolean) {
        // No attributes are sent as a null bundle.
        NetworkProbeManager.storeAlias.logEvent(eventName, null, UserConfig.selectedAccount)
    }

    /** An event whose map may hold nulls (VideoPlaybackStats): null values are left out. */
    @JvmName("logEventForAccountNullable")
    fun logEventForAccount(eventCode: String, params: Map<String, Any?>, account: Int) {
        val present = HashMap<String, Any>()
        for ((key, value) in params) {
            if (value != null) present[key] = value
        }
        logEventForAccount(eventCode, present as Map<String, Any>, account)
    }

    /** A click event tagged with the screen type it came from (VideoPlaybackReporter), as "source_type". */
    fun logEvent(eventName: String, params: Map<String, Any>, sourceType: Int) {
        val withSource = HashMap<String, Any>(params)
        withSource["source_type"] = sourceType
        logEventForAccount(eventName, withSource as Map<String, Any>, UserConfig.selectedAccount)
    }
}
