/*
 * Reads and writes global layout, network and notification settings in the MMKV-backed global
 * store. The first time each group is requested, it copies older Android SharedPreferences data
 * into that store. Each copy is tracked by its own boolean flag in the global store, so the import
 * runs only while that flag is false. The classic-layout value is cached in a field that every
 * read refreshes from storage, and changing it saves the value and posts a dialogs reload
 * notification.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.NotificationCenter
import lanmerex.prefs.LanmerexPrefs

object LayoutSettings {

    var useClassicStyleLayout = false

    /**
     * Writes the migration flag alongside the value, so every later read takes the global store
     * path instead of the old preferences.
     */
    fun saveClassicStyleLayout() {
        val pref = LanmerexPrefs.globalPrefs().edit()
        pref.putBoolean("use_classic_style_layout", useClassicStyleLayout)
        pref.putBoolean("is_migrated_use_classic_style_layout", true)
        pref.apply()
    }

    fun setForceTryIpV6(forceTryIpV6: Boolean) {
        val pref = LanmerexPrefs.globalPrefs().edit()
        pref.putBoolean("forceTryIpV6", forceTryIpV6)
        pref.apply()
    }

    fun setClassicStyleLayout(classic: Boolean) {
        useClassicStyleLayout = classic
        saveClassicStyleLayout()
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.dialogsNeedReload, true)
    }

    /**
     * Runs only while the flag is unset. It defaults to true when the old key is absent, then
     * saves, which also sets the migration flag.
     */
    fun loadClassicStyleLayout() {
        val config: SharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE)
        useClassicStyleLayout = config.getBoolean("useClassicStyleLayout", true)
        saveClassicStyleLayout()
    }

    fun isClassicStyleLayout(): Boolean {
        if (!LanmerexPrefs.globalPrefs().getBoolean("is_migrated_use_classic_style_layout", false)) {
            loadClassicStyleLayout()
        } else {
            useClassicStyleLayout = LanmerexPrefs.globalPrefs().getBoolean("use_classic_style_layout", false)
        }

        return useClassicStyleLayout
    }

    // support for emoji config
    private const val IS_MIGRATED_EMOJI_THEMES_CONFIG = "is_migrated_emoji_themes_config"

    /**
     * Imports every entry of the old emoji themes file into the shared global store, then sets the
     * flag. The returned object is the global store itself, not a separate file.
     */
    fun getEmojiThemesPreferences(): SharedPreferences {
        val isMigrated = LanmerexPrefs.globalPrefs().getBoolean(IS_MIGRATED_EMOJI_THEMES_CONFIG, false)
        val prefs = LanmerexPrefs.globalPrefs() as MMKV
        if (!isMigrated) {
            val oldPreference = ApplicationLoader.applicationContext.getSharedPreferences("emojithemes_config_", Context.MODE_PRIVATE)
            prefs.importFromSharedPreferences(oldPreference)
            prefs.edit().putBoolean(IS_MIGRATED_EMOJI_THEMES_CONFIG, true).apply()
        }

        return prefs
    }

    fun isForceTryIpV6() = LanmerexPrefs.globalPrefs().getBoolean("forceTryIpV6", false)

    private const val IS_MIGRATED_GLOBAL_NOTIFICATIONS_SETTINGS = "is_migrated_global_notifications_settings"
    private val migrationLock = Object()

    /**
     * Follows the same import pattern as the emoji themes, but the check and import run under a
     * lock so two callers cannot both import.
     */
    fun getNotificationsPreferences(): SharedPreferences {
        val prefs = LanmerexPrefs.globalPrefs() as MMKV
        synchronized(migrationLock) {
            if (!prefs.getBoolean(IS_MIGRATED_GLOBAL_NOTIFICATIONS_SETTINGS, false)) {
                val notificationsPreferences = ApplicationLoader.applicationContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE)
                prefs.importFromSharedPreferences(notificationsPreferences)
                prefs.edit().putBoolean(IS_MIGRATED_GLOBAL_NOTIFICATIONS_SETTINGS, true).apply()
            }
        }

        return prefs
    }
}
