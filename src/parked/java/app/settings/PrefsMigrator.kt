/*
 * Serves several settings from the PpPreferences store, importing each one once from its legacy
 * SharedPreferences file. Each migration has its own boolean flag in the same store, and the copy
 * runs only while that flag is false. The two prefs getters return the store itself, so
 * PpPreferences.getPreferences() must be an MMKV. Setting useClassicStyleLayout saves it and posts
 * dialogsNeedReload.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import app.prefs.PpPreferences
import com.tencent.mmkv.MMKV
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.NotificationCenter

object PrefsMigrator{

    // Copies the legacy preferences into MMKV the first time they are requested.
    fun getNotificationsPrefs(): SharedPreferences {
        val isMigrated = PpPreferences.getPreferences().getBoolean("is_migrated_global_notifications_settings", false)
        return (PpPreferences.getPreferences() as MMKV).apply {
            if (!isMigrated) {
                // Copies every key of the legacy file into the same store that holds the flags, so
                // legacy keys and other settings share one namespace.
                importFromSharedPreferences(ApplicationLoader.applicationContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE))
                edit().putBoolean("is_migrated_global_notifications_settings", true).apply()
            }
        }
    }

    /**
     * Lives only in the new store with no legacy import, and defaults to false.
     */
    var forceTryIpV6: Boolean
        get() {
            return PpPreferences.getPreferences().getBoolean("forceTryIpV6", false)
        }
        set(value) {
            PpPreferences.getPreferences().apply {
                edit().putBoolean("forceTryIpV6", value).apply()
            }
        }

    // Copies the legacy preferences into MMKV the first time they are requested.
    fun getEmojiThemesPrefs(): SharedPreferences {
        val isMigrated = PpPreferences.getPreferences().getBoolean("is_migrated_emoji_themes_config", false)
        return (PpPreferences.getPreferences() as MMKV).apply {
            if (!isMigrated) {
                importFromSharedPreferences(ApplicationLoader.applicationContext.getSharedPreferences("emojithemes_config_", Context.MODE_PRIVATE))
                edit().putBoolean("is_migrated_emoji_themes_config", true).apply()
            }
        }
    }

    var useClassicStyleLayout: Boolean = false
        get() {
            // Before migration, the value comes from legacy userconfing, where it defaults to
            // true. So a missing legacy key migrates as true, even though the new store's own
            // default is false.
            if (!PpPreferences.getPreferences().getBoolean("is_migrated_use_classic_style_layout", false)) {
                field = loadClassicStyleLayout()
            } else {
                field = PpPreferences.getPreferences().getBoolean("use_classic_style_layout", false)
            }
            return field
        }
        set(value) {
            field = value
            saveClassicStyleLayout(value)
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.dialogsNeedReload, true)
        }

    /**
     * The value and the migration flag are written in one commit, so a later read never imports
     * from the legacy file again.
     */
    private fun saveClassicStyleLayout(value: Boolean) {
        PpPreferences.getPreferences().edit().apply {
            putBoolean("use_classic_style_layout", value)
            putBoolean("is_migrated_use_classic_style_layout", true)
        }.apply()
    }

    private fun loadClassicStyleLayout(): Boolean {
        val classic = ApplicationLoader.applicationContext
            .getSharedPreferences("userconfing", Context.MODE_PRIVATE)
            .getBoolean("useClassicStyleLayout", true)
        saveClassicStyleLayout(classic)
        return classic
    }

}
