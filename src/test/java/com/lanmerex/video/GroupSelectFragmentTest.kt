package com.lanmerex.video

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cache.settings.ChannelSelectCaches
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.explore.bean.ChatSelect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.LaunchActivity
import org.telegram.ui.Components.StickerEmptyView
import org.telegram.messenger.R
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration

/**
 * The feed settings' group picker: the settings row opens GroupSelectFragment, whose "my groups"
 * page lists the account's groups; a tap selects one, the count follows, and Confirm saves the
 * selection into the account's group cache, asks the feed to refresh and closes the picker.
 */
@RunWith(RobolectricTestRunner::class)
class GroupSelectFragmentTest {

    private fun idle(ms: Long = 300) {
        for (i in 0 until 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10))
        }
    }

    private fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        return done()
    }

    private fun findText(root: View?, text: String): TextView? = findText(root) { it == text }

    private fun findText(root: View?, matches: (String) -> Boolean): TextView? {
        if (root is TextView && root.text != null && matches(root.text.toString())) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findText(root.getChildAt(i), matches)?.let { return it }
            }
        }
        return null
    }

    /** The list row that shows the text: the clickable ancestor of the text view. */
    private fun rowOf(view: View): View {
        var v: View = view
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        return v
    }

    private fun chat(id: Long, title: String) = TLRPC.TL_channel().apply {
        this.id = id
        this.title = title
        megagroup = true
    }

    @Test
    fun selectingAGroupAndConfirmingSavesItAndRefreshesTheFeed() {
        SignedInAccount.logIn()
        val account = UserConfig.selectedAccount
        val cache = ChannelSelectCaches.getChannelCache(account)
        idleUntil { !cache.hasUpdateJob }
        cache.adapter.setData(mutableListOf(
            ChatSelect(101L, chat(101L, "Hiking club"), select = true),
            ChatSelect(102L, chat(102L, "Film night"), select = false),
        ))
        var refreshes = 0
        val observer = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
            if (id == NotificationCenter.refreshFeedVideo) refreshes++
        }
        NotificationCenter.getInstance(account).addObserver(observer, NotificationCenter.refreshFeedVideo)

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = VideoSettingFragment()
        activity.presentFragment(settings)
        idle()
        // The row under the "Groups and channels in the feed" title shows "<n> selected".
        val groupsRow = findText(settings.fragmentView) { it.endsWith(" selected") }
        assertNotNull(groupsRow)
        rowOf(groupsRow!!).performClick()
        idle()
        val picker = activity.lastFragment as GroupSelectFragment
        assertTrue(idleUntil { findText(picker.fragmentView, "Film night") != null })
        assertNotNull(findText(picker.fragmentView, "Selected: 1"))

        rowOf(findText(picker.fragmentView, "Film night")!!).performClick()
        idle()
        assertNotNull(findText(picker.fragmentView, "Selected: 2"))

        findText(picker.fragmentView, "Confirm")!!.performClick()
        idle()
        assertFalse(activity.lastFragment is GroupSelectFragment)
        assertEquals(1, refreshes)
        assertTrue(cache.adapter.first { it.id == 102L }.select)
    }
    /**
     * The picker's second page, RemoteTgGroupFragment (the picker's pager makes it for position 1; the picker
     * shows one tab, so only this test opens it): it lists the picker's remote session choice, which the
     * remote store (offline in the program) leaves empty, so the page shows its empty state and "All"
     * selects nothing.
     */
    @Test
    fun remotePageShowsItsEmptyStateWhileTheRemoteStoreHoldsNoSessions() {
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = VideoSettingFragment()
        activity.presentFragment(settings)
        idle()
        try {
            rowOf(findText(settings.fragmentView) { it.endsWith(" selected") }!!).performClick()
            idle()
            val picker = activity.lastFragment as GroupSelectFragment
            val page = GroupSelectFragment.TabPagerAdapter(activity.supportFragmentManager, arrayListOf("", ""), picker,
                activity.lifecycle).createFragment(1) as RemoteTgGroupFragment
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            idle()
            val root = page.requireView()
            assertEquals("All", root.findViewById<TextView>(R.id.selected_group_title_all)!!.text.toString())
            val empty = root.findViewById<ViewGroup>(R.id.select_group_content_root)!!.let { content ->
                (0 until content.childCount).map { content.getChildAt(it) }.first { it is StickerEmptyView }
            }
            assertEquals(View.VISIBLE, empty.visibility)
            root.findViewById<View>(R.id.selected_group_title_all_root)!!.performClick()
            idle()
            assertFalse(root.findViewById<View>(R.id.selected_group_title_all_icon)!!.isSelected)
            assertEquals(0, root.findViewById<RecyclerView>(R.id.select_group_content)!!.adapter!!.itemCount)
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
