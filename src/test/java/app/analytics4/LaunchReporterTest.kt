package app.analytics4

import com.google.firebase.analytics.FirebaseAnalytics
import lanmerex.prefs.LanmerexPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.messenger.ApplicationLoader
import org.telegram.ui.LaunchActivity

/**
 * The app's start reports install_launch only for a new install or a changed version, the startup
 * time once per recorded start, and each LaunchActivity as a launch: cold first, then hot.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchReporterTest {

    private fun events(name: String) =
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.filter { it.name == name }

    @Test
    fun launchEventsFollowTheSavedVersionAndTheProcess() {
        val app = RuntimeEnvironment.getApplication()
        // ApplicationLoader.onCreate ran with no saved version: a new install.
        assertEquals("new", events("install_launch").last().params.getString("install_status"))
        // and saved the installed version, so the next start is no new install
        assertEquals(1, LanmerexPrefs.globalPrefs().getInt("version_code", 0))

        // The same version saved: nothing more; an older one saved: an update from it.
        val before = events("install_launch").size
        LanmerexPrefs.globalPrefs().edit().putInt("version_code", 1).commit()
        LaunchReporter.reportInstallLaunch(app)
        assertEquals(before, events("install_launch").size)
        LanmerexPrefs.globalPrefs().edit().putInt("version_code", 7).commit()
        LaunchReporter.reportInstallLaunch(app)
        val update = events("install_launch").last().params
        assertEquals("update", update.getString("install_status"))
        assertEquals("7", update.getString("last_version"))

        val startups = events("launch_startup_not_login").size
        LaunchReporter.reportStartupTime(false)
        LaunchReporter.reportStartupTime(false)
        assertEquals(startups + 1, events("launch_startup_not_login").size)

        val launches = events("launch").size
        Robolectric.buildActivity(LaunchActivity::class.java).create()
        Robolectric.buildActivity(LaunchActivity::class.java).create()
        assertEquals(listOf("cold", "hot"), events("launch").drop(launches).map { it.params.getString("type") })
        assertEquals(false, ApplicationLoader.isColdStart())
    }
}
