/*
 * Sends launch analytics events: first open, install or update, cold or hot start, and startup
 * time. The install checks read the saved "version_code" from global prefs, where 0 or a missing
 * value means no earlier version. The startup report uses ApplicationLoader's recorded start time
 * and clears it after sending.
 */
package app.analytics4

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import app.analytics2.InstallState
import app.analytics2.StartType
import app.ids.NetworkProbeManager
import app.analytics3.MixpanelReporter
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader

object LaunchReporter {

    fun reportFirstOpen() {
        val prefs = AppPrefs.globalPrefs()
        val savedVersion = prefs.getInt("version_code", 0)
        if (savedVersion <= 0)
            MixpanelReporter.sendEvent("first_open", NetworkProbeManager.buildMetrics(), true)
    }

    fun reportInstallLaunch(context: Context) {
        val prefs = AppPrefs.globalPrefs()
        val savedVersion = prefs.getInt("version_code", 0)
        // UPDATE only when a positive version was saved earlier.
        val installState = (if (savedVersion > 0) InstallState.UPDATE else InstallState.NEW).value
        var currentVersion = 0
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // If the lookup fails, currentVersion stays 0, which differs from any saved positive
            // version, so the event is still sent.
            currentVersion = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Fires on a fresh install or a version change: saved 120 and current 121 send
        // install_launch with last_version 120.
        if (savedVersion <= 0 || currentVersion != savedVersion) {
            try {
                val attrs = mutableMapOf<String, Any>()
                attrs["install_status"] = installState
                if (savedVersion > 0)
                    attrs["last_version"] = savedVersion
                attrs["g_channel"] = AndroidUtilities.getChannelId(context)
                EventLogger.logEventDefault("install_launch", attrs, true)
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }
    }

    fun reportLaunch() {
        val startType = (if (ApplicationLoader.isColdStart()) StartType.COLD else StartType.HOT).value
        EventLogger.logEventDefault("launch", mapOf("type" to startType), true)
    }

    fun reportStartupTime(isLogin: Boolean) {
        val startTime = ApplicationLoader.startTime
        // -1 means no start was recorded or it was already reported.
        if (startTime != -1L) {
            // The subtraction is only meaningful if startTime was also taken from elapsedRealtime.
            val duration = SystemClock.elapsedRealtime() - startTime
            val eventName = if (isLogin) "launch_startup_login" else "launch_startup_not_login"
            EventLogger.logEventWithParams(eventName, mapOf("duration" to duration))
            // Clearing it limits the event to one per recorded start.
            ApplicationLoader.clearStartTime()
        }
    }
}
