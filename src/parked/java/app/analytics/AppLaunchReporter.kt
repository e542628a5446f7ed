/*
 * Reports app launch analytics: first open goes through MixpanelReporter, while install or update,
 * cold or hot launch and startup duration go through FirebaseEventLogger. New-versus-update status
 * comes from comparing the persisted "version_code" preference with the package's current
 * versionCode, and this object only reads that preference, never writes it. trackStartupLaunch
 * depends on ApplicationLoader's recorded start time and clears it after reporting.
 */
package app.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import app.diagnostics.InstallStatus
import app.diagnostics.LaunchType
import app.prefs.AppPreferences
import app.tracking.mixpanel.MixpanelReporter
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader

internal object AppLaunchReporter {

    // 仅当尚未记录过 version_code（即首次打开）时上报 `first_open`。
    fun trackFirstOpen() {
        // A missing or non-positive stored version counts as a first open.
        if (AppPreferences.preferences.getInt("version_code", 0) <= 0) {
            MixpanelReporter.trackSimpleEvent("first_open", flush = true)
        }
    }

    // 上报 `install_launch` 事件，含 install_status / last_version / g_channel。
    fun trackInstallLaunch(context: Context) {
        val lastVersion = AppPreferences.preferences.getInt("version_code", 0)
        // Example: a stored value of 120 gives UPDATE, and a stored value of 0 gives NEW.
        val installStatus = if (lastVersion > 0) {
            InstallStatus.UPDATE
        } else {
            InstallStatus.NEW
        }.value

        // If the package lookup fails, the current version falls back to 0, so with a stored
        // version of 120 the event is still sent as an update.
        val currentVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }

        // 版本与持久化值一致时跳过。
        if (lastVersion > 0 && currentVersion == lastVersion) return

        try {
            val params = buildMap {
                put("install_status", installStatus)
                // last_version is only sent for updates; a new install carries only install_status
                // and g_channel.
                if (lastVersion > 0) put("last_version", lastVersion)
                put("g_channel", AndroidUtilities.getChannelId(context))
            }
            FirebaseEventLogger.logEventInternal(EVENT_INSTALL_LAUNCH, params, force = true)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    // 按冷/热启动上报 `launch`。
    fun trackLaunch() {
        val type = (if (ApplicationLoader.isColdStart()) {
            LaunchType.COLD
        } else {
            LaunchType.HOT
        }).value
        FirebaseEventLogger.logEventInternal(
            EVENT_LAUNCH,
            mapOf("type" to type),
            force = true,
        )
    }

    /**
     * 上报自记录的启动时间点起的启动耗时（`launch_startup_*`）。
     * 未记录启动时间时不做任何事；上报后清除启动时间。
     */
    fun trackStartupLaunch(isLoggedIn: Boolean) {
        val startTime = ApplicationLoader.startTime
        // -1 is the marker for no recorded start time.
        if (startTime == -1L) return
        // Example: a start time of 1000 and a current elapsedRealtime of 3500 report a duration of
        // 2500 ms.
        val durationMs = SystemClock.elapsedRealtime() - startTime
        val name = if (isLoggedIn) {
            EVENT_LAUNCH_STARTUP_LOGIN
        } else {
            EVENT_LAUNCH_STARTUP_NOT_LOGIN
        }
        FirebaseEventLogger.logEventWithParams(
            name,
            mapOf("duration" to durationMs),
        )
        ApplicationLoader.clearStartTime()
    }

    // 事件名。
    private const val EVENT_INSTALL_LAUNCH = "install_launch"
    private const val EVENT_LAUNCH = "launch"
    private const val EVENT_LAUNCH_STARTUP_LOGIN = "launch_startup_login"
    private const val EVENT_LAUNCH_STARTUP_NOT_LOGIN = "launch_startup_not_login"
}
