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

    @Test
    fun labelsPageShowsLabelsAndTheirChats() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java)
        val type = ChatActions.USER.value()
        api.getLabelData(GetLabelDataRequest(true, type, false)).execute()
        val friends = api.createLabel(CreateLabelRequest(type, "Friends")).execute().body()!!.bundleId
        api.updateUnits(UnitUpdateRequest(listOf(Unit(null, friends, 1002L, "Bea Lindqvist", type)))).execute()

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
}
