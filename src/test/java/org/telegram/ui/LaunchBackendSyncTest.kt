package org.telegram.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.web.WebActivity
import com.lanmerex.config.AppConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import lanmerex.prefs.LanmerexPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.browser.Browser

/**
 * At launch the signed-in app probes its backend and loads the app config (/common/startup_conf,
 * posted as appConfigUpdate; without a signed-in account the sign-in loads it); the config's support page, like any web link the app opens, shows in
 * the in-app web page, while messenger links stay in the app and others go to the system browser.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchBackendSyncTest {

    private fun await(done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    /** Empties the app config, as on a first start, and runs body with the parts appConfigUpdate has posted so far. */
    private fun withConfigUpdates(body: (mask: () -> Int) -> Unit) {
        AppConfig::class.java.getDeclaredField("holder").apply { isAccessible = true }
            .set(AppConfig.getInstance(), AppConfig.Holder())
        var mask = 0
        val observer = NotificationCenter.NotificationCenterDelegate { id, _, args ->
            if (id == NotificationCenter.appConfigUpdate) mask = mask or (args[0] as Int)
        }
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.appConfigUpdate)
        try {
            body { mask }
        } finally {
            NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.appConfigUpdate)
        }
    }

    @Test
    fun launchProbesTheBackendAndLoadsTheAppConfig() {
        val server = BackendServer.start()
        SignedInAccount.logIn()
        NetworkProbeManager.setConnectLanmerex(false)
        withConfigUpdates { mask ->
            Robolectric.buildActivity(LaunchActivity::class.java).setup()
            assertTrue(await { mask() and AppConfig.Holder.SUPPORT_KEY != 0 && NetworkProbeManager.connectLanmerex })
            assertEquals(server.baseUrl() + "/issue/support", AppConfig.getInstance().supportUrl)
        }
    }

    @Test
    fun webLinksOpenTheInAppWebPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Browser.openUrl(activity, "http://127.0.0.1:1/issue/support")
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("http://127.0.0.1:1/issue/support", page.getStringExtra("url"))

        Browser.openUrl(activity, "https://t.me/bea")
        assertEquals(LaunchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // without allowCustom a web link goes to the system browser
        Browser.openUrl(activity, "https://example.org/x", false)
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertNull(outside.component)
    }

    @Test
    fun signInRunsTheConfigRefreshLaunchLeftPending() {
        BackendServer.start()
        val server = SettingsScreensTestUtil.freshServer()
        withConfigUpdates { mask ->
            // no account is signed in at launch, so the refresh waits
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            try {
                val login = LoginActivity()
                activity.presentFragment(login)
                SettingsScreensTestUtil.enter(login.fragmentView, "15550001001")
                assertTrue(await { SettingsScreensTestUtil.findText(login.fragmentView, "Enter code") != null })
                assertEquals(0, mask())
                SettingsScreensTestUtil.enter(login.fragmentView, server.sentCode("15550001001"))
                assertTrue(await { mask() and AppConfig.Holder.SUPPORT_KEY != 0 })
            } finally {
                activity.actionBarLayout.removeAllFragments()
                SettingsScreensTestUtil.restoreServer()
            }
        }
    }

    /** Launch activates the fetched Remote Config and keeps its group-dialog switch (ReLoginDialogHelper). */
    @Test
    fun launchActivatesTheFetchedRemoteConfig() {
        FirebaseRemoteConfig.setServerValues(mapOf("showGroupDialog" to "true"))
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(await { LanmerexPrefs.globalPrefs().getBoolean("showGroupDialog", false) })
        activity.actionBarLayout.removeAllFragments()
    }
}
