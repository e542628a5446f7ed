package com.lanmerex.explore.view

import android.os.Looper
import android.view.ViewGroup
import app.session.ItemListHolder
import com.lanmerex.banner.indicator.Indicator
import com.lanmerex.config.data.Banner
import com.lanmerex.config.data.Image
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.ui.LaunchActivity
import java.time.Duration

/** The banner row shows one dot per banner (only banners with an image) and moves on by itself every 5 s. */
@RunWith(RobolectricTestRunner::class)
class BannerViewTest {

    private fun banner(id: Long) = Banner().apply {
        this.id = id
        image = Image().apply { url = "file:///banner$id.png" }
        target = "https://t.me/bea"
    }

    @Test
    fun showsBannersAndLoops() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val view = BannerView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.setData(ItemListHolder(listOf(banner(1), "not a banner", banner(2))))
        val banners = view.getChildAt(0) as com.lanmerex.banner.Banner<*, *>
        val indicator: Indicator = banners.indicator
        assertEquals(2, indicator.indicatorConfig.indicatorSize)
        assertEquals(0L, view.autoPlayCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertEquals(1L, view.autoPlayCount)
        assertEquals(1, indicator.indicatorConfig.currentPosition)
        view.setData(null)
        assertEquals(0, indicator.indicatorConfig.indicatorSize)
    }
}
