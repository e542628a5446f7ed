package app.settings

import android.content.Context
import org.telegram.messenger.ApplicationLoader

object AppSettings {
    var lastPushTime: Long = 0L
    var lastSyncTime: Long = 0L
    var pushTag: String = ""
    // Read from the legacy "userconfing" preferences on first access only.
    var pushString: String = ""
        get() {
            // A value assigned before the first read is replaced by the stored one, because the
            // flag is still false.
            if (pushStringLoaded) return field
            val shared = ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE)
            field = shared.getString("pushString2", "") ?: ""
            pushStringLoaded = true
            return field
        }

    private var pushStringLoaded = false
}
