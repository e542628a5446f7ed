package app.flow

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.AppConfig
import com.lanmerex.config.data.PopupInfo
import com.lanmerex.config.data.TriggerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.LaunchActivity

/**
 * The app config's start-up popup: when the config the home hears about (appConfigUpdate with the
 * popup bit, as AppConfig posts it) holds a new start-up popup, the popup shows over the home with
 * the config's texts; one allowed a single show a day does not come back on the next update.
 */
@RunWith(RobolectricTestRunner::class)
class StartupPopupTest {

    @Test
    fun aNewStartUpPopupShowsOverTheHomeOnceADay() {
        BackendServer.start()
        SignedInAccount.logIn()
        val config = AppConfig.getInstance()
        val holderField = AppConfig::class.java.getDeclaredField("holder").apply { isAccessible = true }
        // an empty config, as on a first start: the launch's config load replaces it
        holderField.set(config, AppConfig.Holder())
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val until = System.currentTimeMillis() + 15_000
            while (config.supportUrl == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertNotNull(config.supportUrl)
            (holderField.get(config) as AppConfig.Holder).popupConfSt = AppConfig.PopupConfSt().apply {
                startUpInfo = PopupInfo().apply {
                    dialogTitle = "New stickers"
                    targetUrl = "https://t.me/bea"
                    triggerInfo = TriggerInfo().apply { id = 3; dailyTriggerCount = 1 }
                }
            }
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, AppConfig.Holder.POPUP_KEY)
            val popup = ShadowDialog.getLatestDialog() as UpgradePopupDialog
            assertTrue(popup.isShowing)
            assertEquals("New stickers", popup.binding.tvTitle.text.toString())
            popup.binding.btnCancelUpgrade.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(popup.isShowing)

            // the day's one show is used
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, AppConfig.Holder.POPUP_KEY)
            assertSame(popup, ShadowDialog.getLatestDialog())
            assertFalse(TriggerManager.isShowing)
        } finally {
            (holderField.get(config) as AppConfig.Holder).popupConfSt = null
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
