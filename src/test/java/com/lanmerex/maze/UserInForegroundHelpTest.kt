package com.lanmerex.maze

import android.os.Looper
import app.message.summary.AccountSession
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.ForegroundDetector

/**
 * The foreground account: while the app is in front, the selected activated account is the
 * foreground one (its per-account session is built); switching accounts sends background for the
 * old one, then foreground for the new one; leaving the app sends background and clears it.
 */
@RunWith(RobolectricTestRunner::class)
class UserInForegroundHelpTest {

    @Test
    fun switchingAccountsSendsBackgroundThenForeground() {
        BackendServer.start()
        SignedInAccount.logIn()
        val first = UserConfig.selectedAccount
        val second = (first + 1) % 10
        val events = ArrayList<String>()
        UserInForegroundHelp.onBecameBackground()
        UserInForegroundHelp.addListener(object : ForegroundDetector.Listener {
            override fun onBecameForeground() { events.add("fg${UserInForegroundHelp.getForegroundAccount()}") }
            override fun onBecameBackground() { events.add("bg${UserInForegroundHelp.getForegroundAccount()}") }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), events)

        UserInForegroundHelp.onBecameForeground()
        assertEquals(listOf("fg$first"), events)
        assertNotNull(AccountSession.peekAccount(first))

        UserConfig.getInstance(second).setCurrentUser(TLRPC.TL_user().apply { id = 777000L; self = true })
        UserConfig.selectedAccount = second
        UserInForegroundHelp.updateForegroundAccount()
        assertEquals(listOf("fg$first", "bg$first", "fg$second"), events)
        assertEquals(second, UserInForegroundHelp.currentAccount)

        UserInForegroundHelp.onBecameBackground()
        assertEquals("bg$second", events.last())
        assertEquals(-1, UserInForegroundHelp.getForegroundAccount())
        UserConfig.selectedAccount = first
        shadowOf(Looper.getMainLooper()).idle()
    }
}
