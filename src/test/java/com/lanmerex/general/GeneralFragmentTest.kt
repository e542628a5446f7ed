package com.lanmerex.general

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmerex.setting.LanmerexSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.DialogsActivity
import org.telegram.ui.LaunchActivity

/** Customize: its rows change the stored settings that the home and the chat list read. */
@RunWith(RobolectricTestRunner::class)
class GeneralFragmentTest {

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Opens Customize over the activity's stack and taps the row that shows [text]. */
    private fun tapRow(activity: LaunchActivity, text: String) {
        val screen = GeneralFragment()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val root = screen.fragmentView!!
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        var row = find(root, text)
        assertNotNull(row)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun contactTabSwitchIsStored() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val before = LanmerexSettings.instance.isCloseNavigationContactTab
        tapRow(activity, "Hide the Contacts tab")
        assertEquals(!before, LanmerexSettings.instance.isCloseNavigationContactTab)
    }

    /** The title typed in the "Chat list title" dialog becomes the chat list's title. */
    @Test
    fun chatListTitleShowsOnTheChatList() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val dialogs = DialogsActivity(android.os.Bundle())
        activity.presentFragment(dialogs)
        tapRow(activity, "Chat list title")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<android.widget.EditText>(org.telegram.messenger.R.id.input_text)
        field!!.setText("Hub")
        find(dialog.window!!.decorView, "Confirm")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Hub", dialogs.actionBar.title)
        LanmerexSettings.instance.chatListTitle = null
        assertEquals("Chats", dialogs.actionBar.title)
        activity.actionBarLayout.removeAllFragments()
    }
}
