/*
 * The app's own settings file (LanmerexSettings' switches, the filter add status), shared by all
 * accounts; keys that differ per account carry the account id themselves.
 */
package app.ids

import android.content.Context
import android.content.SharedPreferences
import org.telegram.messenger.ApplicationLoader

object PreferenceHolder {
    private const val FILE_NAME = "lanmerex_settings"

    fun getPreferences(): SharedPreferences {
        return ApplicationLoader.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }
}
