package com.lanmerex.TmExApp.feature

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig

/** A bot web app opens full screen in the web page once the account is signed in to the bot. */
@RunWith(RobolectricTestRunner::class)
class OpenAuthWebManagerTest {

    @Test
    fun signedInWebAppOpensWithItsChat() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var failure: String? = null
        OpenAuthWebManager.openAuthedWebApp(
            activity, UserConfig.selectedAccount, 42L, "https://example.org/app", "&isChannel=false",
            object : OpenAuthWebManager.IOpenWebRet {
                override fun openWebAppSuccess() {}
                override fun opWebFailed(reason: String) {
                    failure = reason
                }
            })
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 15_000
        while (next == null && failure == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).peekNextStartedActivity()
            Thread.sleep(20)
        }
        assertEquals(null, failure)
        assertNotNull(next)
        assertEquals(WebActivity::class.java.name, next!!.component!!.className)
        assertEquals("https://example.org/app?chat_id=42&isChannel=false", next.getStringExtra("url"))
        assertTrue(next.getBooleanExtra("Full_Screen", false))
    }
}
