/*
 * Gives named SharedPreferences stores from SharedPreferencesProvider, one per enum constant,
 * keyed by the constant's name; for example Config opens the store named "Config".
 */
package com.lanmerex.TmExtApp

import android.content.SharedPreferences
import com.lanmerex.TmExtApp.mmkv.SharedPreferencesProvider

object NexusSP {

    /**
     * Constant names are the store names, so renaming a constant makes it open a different store
     * than before.
     */
    enum class NexusSharedPreferencesKeys {
        Config,
        Usage,
        Debug,
        Common,
        DebugTest,
        BotLoginInfo,
        FilterRecord,
    }

    fun getSharedPreferences(type: NexusSharedPreferencesKeys): SharedPreferences {
        return SharedPreferencesProvider.get(type.name)
    }

    fun getConfigSharedPreferences(): SharedPreferences {
        return getSharedPreferences(NexusSharedPreferencesKeys.Config)
    }

    fun getBotLoginInfoSharedPreferences(): SharedPreferences {
        return getSharedPreferences(NexusSharedPreferencesKeys.BotLoginInfo)
    }

    fun getFilterSharedPreferences(): SharedPreferences {
        return getSharedPreferences(NexusSharedPreferencesKeys.FilterRecord)
    }

}
