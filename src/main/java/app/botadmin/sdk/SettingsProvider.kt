package app.botadmin.sdk

import android.content.SharedPreferences
import com.lanmerex.TmExtApp.NexusSP

/**
 * The bot SDK's settings store (environment switch, bot and sign-in info, guide flags): the
 * SDK's Config store.
 */
object SettingsProvider {

    val instance: SharedPreferences
        get() = getPreferences()

    fun getPreferences(): SharedPreferences = NexusSP.getConfigSharedPreferences()
}
