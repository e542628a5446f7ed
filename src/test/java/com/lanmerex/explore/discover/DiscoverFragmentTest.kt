package com.lanmerex.explore.discover
import backend.server.BackendServer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.config.AppConfig
import com.lanmerex.explore.fragment.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.LaunchActivity

/**
 * The Discover page (IMainEntrance.newDiscoverFragment): its rows are video, timeline and music, with
 * the search row first only while the app config enables search; a config change refills the rows
 * only for the discovery part (or a full reload); a row opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverFragmentTest {

    private fun texts(view: View?, out: MutableList<String> = ArrayList()): MutableList<String> {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun rows(fragment: DiscoverFragment): List<String> {
        ShadowLooper.idleMainLooper()
        val list = fragment.recyclerView!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return texts(list)
    }

    private fun setSearchEnabled(enabled: Boolean) {
        val field = AppConfig::class.java.getDeclaredField("holder").apply { isAccessible = true }
        val holder = field.get(AppConfig.getInstance()) as AppConfig.Holder
        holder.discoveryConf = AppConfig.DiscoveryConfSt().apply { searchEnable = enabled }
    }

    @Test
    fun rowsFollowTheSearchSwitchAndOpenTheirScreens() {
        BackendServer.start()
        setSearchEnabled(false)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val fragment = MainEntranceHelper.newDiscoverFragment() as DiscoverFragment
        activity.presentFragment(fragment)
        assertEquals(listOf("Group videos", "Channel timeline", "Music"), rows(fragment))

        setSearchEnabled(true)
        // another part of the config changed: the rows stay
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, AppConfig.Holder.FEED_KEY)
        assertEquals(listOf("Group videos", "Channel timeline", "Music"), rows(fragment))
        // the discovery part changed: search comes first
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, AppConfig.Holder.DISCOVERY_KEY)
        assertEquals(listOf("Search", "Group videos", "Channel timeline", "Music"), rows(fragment))
        setSearchEnabled(false)
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, Int.MAX_VALUE)
        assertEquals(listOf("Group videos", "Channel timeline", "Music"), rows(fragment))

        fragment.recyclerView!!.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.lastFragment is VideoFragment)
        activity.actionBarLayout.removeAllFragments()
    }
}
