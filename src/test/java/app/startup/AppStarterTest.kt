package app.startup

import android.os.Looper
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.BillingController
import org.telegram.messenger.NotificationCenter

/**
 * ApplicationLoader's launch sequence (AppStarter) starts the network probe hub: once it is up, a
 * language change makes the hub fetch the help page addresses from /common/bootstrap. Billing is
 * started too, and the store answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class AppStarterTest {

    @Test
    fun launchStartsTheHub_languageChangeRefreshesTheHelpPages() {
        val server = BackendServer.start()
        SignedInAccount.logIn()
        val expected = "${server.baseUrl()}/issue/register/en"
        val deadline = System.currentTimeMillis() + 20_000
        while (NetworkProbeManager.getActiveRegisterUrl() != expected && System.currentTimeMillis() < deadline) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.languageChange)
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
        }
        assertEquals(expected, NetworkProbeManager.getActiveRegisterUrl())
        assertFalse(BillingController.getInstance().hasActivePurchase())
    }
}
