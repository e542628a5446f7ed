/*
 * The video feed's way to Wi-Fi: when autoplay is off on mobile data, the paused panel's "Use
 * Wi-Fi" button opens the system's Wi-Fi settings.
 */
package guide

import android.content.Context
import android.content.Intent
import android.provider.Settings
import org.telegram.messenger.FileLog

object VideoGuide {

    fun open(context: Context) {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}
