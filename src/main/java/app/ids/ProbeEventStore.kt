/*
 * The hub's event store: analytics events of the app's own reporters (EventLogger,
 * TranslateReporter) go to Firebase Analytics with the account slot they belong to, and account-wide
 * settings the reports depend on are kept as user properties.
 */
package app.ids

import android.os.Bundle
import org.telegram.messenger.ApplicationLoader

class ProbeEventStore {

    /** Logs eventName with params (may be null) plus the "account" slot. */
    fun logEvent(eventName: String, params: Bundle?, account: Int) {
        val bundle = if (params != null) Bundle(params) else Bundle()
        bundle.putString("account", account.toString())
        ApplicationLoader.mFirebaseAnalytics?.logEvent(eventName, bundle)
    }

    /** Records the global translate switch, so later events carry the user's choice. */
    fun setGlobalTranslateEnabled(enabled: Boolean) {
        ApplicationLoader.mFirebaseAnalytics?.setUserProperty("global_translate", enabled.toString())
    }
}
