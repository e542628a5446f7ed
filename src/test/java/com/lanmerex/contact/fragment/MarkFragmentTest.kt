package com.lanmerex.contact.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.brivebex.BriveBexApi
import app.labels.ChatActions
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.contact.LanmerexContactsActivity
import com.lanmerex.contact.view.MarkBundleView
import com.lanmerex.label_manage.BriveBexFragment
import com.lanmerex.label_manage.CreateLabelRequest
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.Unit
import com.lanmerex.label_manage.UnitUpdateRequest
import markview.MarkUserView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.lanmerex.label_manage.PersonalBriveBexFragment
import com.lanmerex.main.HomeFragment
import java.util.concurrent.TimeUnit
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/**
 * The contacts tab's Labels page lists the account's labels with their chats: a label opens on a
 * tap and shows its chats, and a long press on it leads to the label manager.
 */
@RunWith(RobolectricTestRunner::class)
class MarkFragmentTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun <T : View> find(root: View, type: Class<T>, text: String): T? {
        if (type.isInstance(root) && texts(root).contains(text)) {
            return type.cast(root)
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                find(root.getChildAt(i), type, text)?.let { return it }
            }
        }
        return null
    }

    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /** Signs in and makes a user label holding the given users; returns the label API. */
    private fun labelWith(name: String, vararg users: Pair<Long, String>): BriveBexApi {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java)
        val type = ChatActions.USER.value()
        api.getLabelData(GetLabelDataRequest(true, type, false)).execute()
        val id = api.createLabel(CreateLabelRequest(type, name)).execute().body()!!.bundleId
        api.updateUnits(UnitUpdateRequest(users.map { Unit(null, id, it.first, it.second, type) })).execute()
        return api
    }

    @Test
    fun labelsPageShowsLabelsAndTheirChats() {
        labelWith("Friends", 1002L to "Bea Lindqvist")

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = LanmerexContactsActivity()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val pager = find(screen.fragmentView!!, ViewPager2::class.java, "") ?: error("no pager")
        pager.currentItem = 1
        var label: MarkBundleView? = null
        await { find(pager, MarkBundleView::class.java, "Friends(1)").also { label = it } != null }
        assertTrue(find(pager, MarkUserView::class.java, "Bea Lindqvist") == null)

        label!!.performClick()
        await { find(pager, MarkUserView::class.java, "Bea Lindqvist") != null }

        label!!.performLongClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sheet_open_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.getLastFragment() is BriveBexFragment)
    }

    /** Picked chats: the home's bar offers Edit (the label picker for them) and Remove (out of their labels). */
    @Test
    fun pickedChatsAreMovedOrRemovedFromTheHomesBar() {
        val api = labelWith("Team", 1002L to "Bea Lindqvist", 1003L to "Chen Wei")
        val type = ChatActions.USER.value()

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val home = activity.getLastFragment() as HomeFragment
            home.tabLayout!!.getTabAt(1)!!.select()
            ShadowLooper.idleMainLooper()
            val pager = find(home.fragmentView!!, ViewPager2::class.java, "") ?: error("no pager")
            pager.currentItem = 1
            var label: MarkBundleView? = null
            await { find(pager, MarkBundleView::class.java, "Team(2)").also { label = it } != null }
            label!!.performClick()
            await { find(pager, MarkUserView::class.java, "Chen Wei") != null }
            fun sheetButton(id: Int): View {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                return home.fragmentView!!.findViewById(id) ?: error("no unit sheet")
            }

            find(pager, MarkUserView::class.java, "Chen Wei")!!.performLongClick()
            sheetButton(R.id.sheet_button_remove).performClick()
            await { api.getLabelData(GetLabelDataRequest(false, type, true)).execute().body()!!.unitList!!.none { it.id == 1003L } }
            await { find(pager, MarkBundleView::class.java, "Team(1)") != null }

            find(pager, MarkUserView::class.java, "Bea Lindqvist")!!.performLongClick()
            sheetButton(R.id.sheet_button_edit).performClick()
            ShadowLooper.idleMainLooper()
            val picker = home.navigationLayout!!.lastFragment as? PersonalBriveBexFragment ?: activity.getLastFragment() as PersonalBriveBexFragment
            assertTrue(picker.unitEntityList.single().id == 1002L)
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
