package com.lanmerex.premium

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmerex.setting.LanmerexSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.LaunchActivity

/** Bandwidth level: sliding to "∞" stores level 3 where the download status reads it; the Wi-Fi row flips its switch. */
@RunWith(RobolectricTestRunner::class)
class BandwidthSettingFragmentTest {

    @Test
    fun sliderStoresLevelAndWifiRowToggles() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = BandwidthSettingFragment()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val root = screen.fragmentView!!
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)

        val slider = root.findViewById<ViewGroup>(R.id.spedd_slider_container)!!.getChildAt(0)
        val now = SystemClock.uptimeMillis()
        val x = slider.width.toFloat() - 1f
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10f, 0))

        val account = UserConfig.selectedAccount
        assertEquals(3, MessagesController.getMainSettings(account).getInt("lanmerex_download_speed_level", 1))
        assertEquals(3, MessagesController.getInstance(account).downloadPremiumLevel)
        assertEquals(LocaleController.getString(R.string.real_speed_tip), root.findViewById<TextView>(R.id.speed_rate_text)!!.text.toString())

        val before = LanmerexSettings.instance.isWifiContinueDownload
        root.findViewById<View>(R.id.wifi_download_continue)!!.performClick()
        assertEquals(!before, LanmerexSettings.instance.isWifiContinueDownload)
    }
}
