/*
 * Holds push and sync values in memory for the whole process. Only pushString is backed by
 * storage: it is read once from the legacy preferences, and after that it is served or overwritten
 * in memory.
 */
package app.settings

import android.content.Context
import org.telegram.messenger.ApplicationLoader

object AppSettings {
    var lastPushTime: Long = 0L
    var lastSyncTime: Long = 0L
    var pushTag: String = ""
    // Read from the legacy "userconfing" preferences on first access only, unless assigned before.
    var pushString: String = ""
        get() {
            if (pushStringLoaded) return field
            val shared = ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE)
            field = shared.getString("pushString2", "") ?: ""
            pushStringLoaded = true
            return field
        }
        set(value) {
            field = value
            pushStringLoaded = true
        }

    /**
     * Either accessor sets this, so once it is true no read goes to the preferences again.
     */
    private var pushStringLoaded = false
}
