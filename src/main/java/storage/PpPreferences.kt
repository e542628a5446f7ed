/*
 * The app's general key-value store (an MMKV store, "pp_preferences"), for switches that are not
 * per account, with shorthands for single values.
 */
package storage

import android.content.SharedPreferences

object PpPreferences {
    private const val STORE_ID = "pp_preferences"

    @JvmStatic
    fun getPreferences(): SharedPreferences = MmkvStore.openPrefs(STORE_ID)

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = getPreferences().getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        getPreferences().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        getPreferences().edit().putInt(key, value).apply()
    }
}
