/*
 * Hands out named MmkvStore preference stores: a global one, per-account ones keyed by client user
 * id, and risk and video variants. The typed get/put helpers always use the global store.
 */
package lanmerex.prefs

import android.content.SharedPreferences
import storage.MmkvStore
import org.telegram.messenger.UserConfig

object LanmerexPrefs {
    var featureEnabled: Boolean = true
    var riskFlag: Boolean = false
    fun globalPrefs(): SharedPreferences = MmkvStore.get("lanmerex_sp")

    /**
     * The account is resolved again on every call, so changing UserConfig.selectedAccount changes
     * which store comes back.
     */
    fun currentAccountPrefs(): SharedPreferences {
        return MmkvStore.get(accountPrefsKey())
    }

    fun accountPrefsKey(): String {
        return "lanmerex_sp_${UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()}"
    }

    fun getStringPref(key: String?, default: String?): String {
        // A missing key with a null default gives an empty string, not null.
        return globalPrefs().getString(key, default) ?: ""
    }

    fun putStringPref(key: String?, value: String?) {
        // Null keys are dropped here, while the other put helpers pass the key on unchecked.
        if (key == null) return
        globalPrefs().edit().putString(key, value).apply()
    }

    fun getBooleanPref(key: String?, default: Boolean?): Boolean {
        return globalPrefs().getBoolean(key, default ?: false)
    }

    fun putBooleanPref(key: String?, value: Boolean?) {
        // A null value is stored as false.
        globalPrefs().edit().putBoolean(key, value ?: false).apply()
    }

    fun putLongPref(key: String?, value: Long) {
        globalPrefs().edit().putLong(key, value).apply()
    }

    fun getIntPref(key: String?, default: Int): Int {
        return globalPrefs().getInt(key, default)
    }

    fun putIntPref(key: String?, value: Int) {
        globalPrefs().edit().putInt(key, value).apply()
    }







    fun accountPrefsName(accountId: Long): String {
        // Uses the same naming as accountPrefsKey, so the current client user id here names the
        // store that currentAccountPrefs returns.
        return "lanmerex_sp_$accountId"
    }

    fun accountPrefs(accountId: Long): SharedPreferences {
        return MmkvStore.get(accountPrefsName(accountId))
    }
    fun riskAccountPrefs(accountId: Long): SharedPreferences {
        return MmkvStore.get("lanmerex_sp_risk_account_$accountId")
    }





    fun videoPrefs(): SharedPreferences = MmkvStore.get("lanmerex_sp_video")

    fun videoAccountPrefs(): SharedPreferences {
        return MmkvStore.get(videoAccountPrefsName())
    }

    fun videoAccountPrefsName(): String {
        return "lanmerex_sp_video_${UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()}"
    }

    /** A string of the global store; default when the key is missing. */
    fun getString(key: String?, default: String?): String? {
        return globalPrefs().getString(key, default)
    }
}
