/*
 * Keeps process-wide user values in memory. The push string is read once from the "userconfing"
 * preferences on first request and served from the cache after that.
 */
package app.settings

import android.content.Context
import org.telegram.messenger.ApplicationLoader

object UserConfig2 {

    var lastReadTime: Long = 0
    var lastMessageTime: Long = 0
    private var pushStringLoaded = false
    private var cachedPushString = ""

    var notificationText: String = ""

    /**
     * After the first load this returns the cached value without reading storage again, and a
     * missing key gives an empty string.
     */
    fun getPushString(): String {
        if (pushStringLoaded) {
            return cachedPushString
        }
        val preferences = ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE)
        cachedPushString = preferences.getString("pushString2", "") ?: ""
        pushStringLoaded = true
        return cachedPushString
    }

    fun setPushString(pushString: String) {
        cachedPushString = pushString
        pushStringLoaded = true
    }
}
