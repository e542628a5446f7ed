/*
 * Supplies the app id and hash by preferring the remote AppConfig's baseConf values, then those
 * stored in the current account's preferences, then the BuildVars defaults. syncAppCredentials
 * copies the config pair into preferences so that getAppId and getAppHash return it later even
 * when no config is loaded. The native-library helpers build a text listing of the files under the
 * app's native library directory.
 */
package app.common

import android.content.Context
import lanmerex.prefs.LanmerexPrefs as AccountPrefs
import com.lanmerex.config.AppConfig
import java.io.File
import org.telegram.messenger.BuildVars
import org.telegram.messenger.UserConfig

object AppCredentials {

    private const val KEY_APP_HASH = "app_hash"
    private const val KEY_APP_ID = "app_id"

    fun getAppId(): Int {
        val clientUserId = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
        val prefs = AccountPrefs.currentAccountPrefs()
        // BuildVars.APP_ID is returned only when the key has never been stored for the current
        // account.
        val appId = prefs.getInt(KEY_APP_ID, BuildVars.APP_ID)
        return appId
    }

    fun getAppHash(): String {
        val clientUserId = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
        val prefs = AccountPrefs.currentAccountPrefs()
        // The elvis also covers a stored null, so the result is never null.
        val appHash = prefs.getString(KEY_APP_HASH, BuildVars.APP_HASH) ?: BuildVars.APP_HASH
        return appHash
    }

    fun resolveAppId(): Int {
        val value = AppConfig.getInstance().baseConf?.appid
        // Config wins whenever present; e.g. a null appid falls back to the stored id, and then to
        // BuildVars.APP_ID.
        return value ?: getAppId()
    }

    fun resolveAppHash(): String {
        val value = AppConfig.getInstance().baseConf?.apphash
        return value ?: getAppHash()
    }

    // Saves the config-provided credentials when their app id differs from the stored one.
    fun syncAppCredentials() {
        val syncedId = getAppId()
        val configId = AppConfig.getInstance().baseConf?.appid
        val configHash = AppConfig.getInstance().baseConf?.apphash
        // Only the id is compared, so a changed hash with an unchanged id is not written; both
        // config values must be non-null so id and hash are always stored as a pair.
        if (syncedId != configId && configId != null && configHash != null) {
            val accountId = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
            val editor = AccountPrefs.currentAccountPrefs().edit()
            editor.putInt(KEY_APP_ID, configId)
            editor.putString(KEY_APP_HASH, configHash)
            editor.apply()
            // The same pair is also written to the preferences returned for 0L, in addition to the
            // current account's.
            val defaultEditor = AccountPrefs.accountPrefs(0L).edit()
            defaultEditor.putInt(KEY_APP_ID, configId)
            defaultEditor.putString(KEY_APP_HASH, configHash)
            defaultEditor.apply()
        }
    }

    fun appendNativeLibraries(context: Context?, builder: StringBuilder) {
        if (context == null) return
        val nativeDir = File(context.applicationInfo.nativeLibraryDir)
        appendFileNames(nativeDir, builder)
    }

    /**
     * Appends bare file names, each followed by ", ", and recurses into subdirectories; every
     * recursion adds another " so list:" prefix, and an unlistable directory adds only that
     * prefix.
     */
    fun appendFileNames(file: File, builder: StringBuilder) {
        builder.append(" so list:")
        val files = file.listFiles()
        if (files != null) {
            for (child in files) {
                if (child.isFile) {
                    val name = child.name
                    builder.append(name)
                    builder.append(", ")
                } else if (child.isDirectory) {
                    appendFileNames(child, builder)
                }
            }
        }
    }
}
