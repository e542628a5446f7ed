package org.telegram.messenger

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.LaunchActivity

/**
 * The log upload: when the backend's profile for the account asks for logs of a time window
 * (logInfo), a profile refresh posts uploadLogNotify and the app's log files of that
 * window reach the backend as a zip.
 */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {

    @Test
    fun profileLogSettingUploadsTheWindowsLogs() {
        val server = BackendServer.start()
        SignedInAccount.logIn()
        val now = System.currentTimeMillis() / 1000
        val logInfo = JSONObject().put("collectLogSt", now - 3600).put("collectLogEt", now + 3600).put("withTgLog", false)
        File(server.stateDir(), "profile.json").writeText(JSONObject().put("0", JSONObject().put("logInfo", logInfo))
            .also { all -> all.put(UserConfig.getInstance(UserConfig.selectedAccount).clientUserId.toString(), all.getJSONObject("0")) }.toString())

        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // the profile refresh that saving an own AI key runs (AiChatRepository)
        com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).clearCache()

        val end = System.nanoTime() + 15_000_000_000L
        while (File(server.uploadDir(), "log").walk().none { it.isFile && it.name.startsWith("logs-") }) {
            assertTrue("no log uploaded", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }
}
