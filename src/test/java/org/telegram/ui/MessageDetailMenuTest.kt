package org.telegram.ui

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.messages.MessageDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ui.row.StatRowView

/** A chat's message menu opens Message details for the pressed message. */
@RunWith(RobolectricTestRunner::class)
class MessageDetailMenuTest {

    @Test
    fun messageMenuOpensTheDetailsOfThePressedMessage() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        activity.presentFragment(ChatActivity.of(1002L))
        val text = "Hi Alex! Are you coming on Saturday?"
        assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(activity.window.decorView, text) != null })
        SettingsScreensTestUtil.findText(activity.window.decorView, text).performLongClick()
        SettingsScreensTestUtil.idle()
        SettingsScreensTestUtil.findText(ShadowDialog.getLatestDialog().window!!.decorView, "Message details").performClick()
        SettingsScreensTestUtil.idle()

        val detail = activity.actionBarLayout.lastFragment as MessageDetailFragment
        val rows = ArrayList<StatRowView>()
        val row = SettingsScreensTestUtil.find(detail.fragmentView, StatRowView::class.java)
        val list = row.parent as android.view.ViewGroup
        for (i in 0 until list.childCount) (list.getChildAt(i) as? StatRowView)?.let { rows.add(it) }
        val byTitle = rows.associateBy { it.titleView.text.toString() }
        assertEquals(text, byTitle["Message"]!!.valueView.text.toString())
        assertEquals(detail.message!!.id.toString(), byTitle["Message ID"]!!.valueView.text.toString())
        activity.actionBarLayout.removeAllFragments()
    }
}
