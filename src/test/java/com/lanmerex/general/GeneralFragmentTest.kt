package com.lanmerex.general

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmerex.setting.LanmerexSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import org.telegram.ui.ChatActivity
import org.telegram.ui.DialogsActivity
import org.telegram.ui.LaunchActivity
import org.telegram.ui.PhotoViewer

/** Customize: its rows change the stored settings that the home, the chat list, the chat and the photo viewer read. */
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
    fun contactTabSwitchIsStoredAndDropsTheTab() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val home = activity.lastFragment as com.lanmerex.main.HomeFragment
        val before = LanmerexSettings.instance.isCloseNavigationContactTab
        tapRow(activity, "Hide the Contacts tab")
        assertEquals(!before, LanmerexSettings.instance.isCloseNavigationContactTab)
        // the home's tab row follows: chats and settings without contacts
        assertEquals(if (before) 3 else 2, home.binding!!.tablayout.tabCount)
        activity.actionBarLayout.removeAllFragments()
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

    private fun views(root: View): Sequence<View> =
        sequenceOf(root) + (if (root is ViewGroup) (0 until root.childCount).asSequence().flatMap { views(root.getChildAt(it)) } else emptySequence())

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 1500) {
            if (done()) return true
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return done()
    }

    private fun openChat(activity: LaunchActivity, dialogId: Long, text: String): ChatActivity {
        val chat = ChatActivity.of(dialogId)
        activity.presentFragment(chat)
        assertTrue(waitFor { find(chat.fragmentView!!, text) != null })
        return chat
    }

    /** "Tap to edit": a tap on an own message puts it into the field; another's message stays as it is. */
    @Test
    fun tapToEditEditsAnOwnMessage() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        tapRow(activity, "Tap to edit")
        val chat = openChat(activity, 1002L, "Yes, I will bring the camera.")
        val field = views(chat.fragmentView!!).filterIsInstance<android.widget.EditText>().first()
        find(chat.fragmentView!!, "Hi Alex! Are you coming on Saturday?")!!.performClick()
        assertEquals("", field.text.toString())
        find(chat.fragmentView!!, "Yes, I will bring the camera.")!!.performClick()
        assertEquals("Yes, I will bring the camera.", field.text.toString())
        activity.actionBarLayout.removeAllFragments()
    }

    /** "Repeat message" adds Repeat to a message's menu, which sends the message to the chat again as one's own. */
    @Test
    fun repeatSendsTheMessageAgain() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        try {
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val text = "Hi Alex! Are you coming on Saturday?"
            val chat = openChat(activity, 1002L, text)
            find(chat.fragmentView!!, text)!!.performLongClick()
            ShadowLooper.idleMainLooper()
            assertNull(find(ShadowDialog.getLatestDialog().window!!.decorView, "Repeat"))
            ShadowDialog.getLatestDialog().dismiss()
            activity.actionBarLayout.removeAllFragments()

            tapRow(activity, "Repeat message")
            val again = openChat(activity, 1002L, text)
            find(again.fragmentView!!, text)!!.performLongClick()
            ShadowLooper.idleMainLooper()
            find(ShadowDialog.getLatestDialog().window!!.decorView, "Repeat")!!.performClick()
            assertTrue(waitFor { again.messages.count { it.messageText.toString() == text } == 2 })
            val sent = again.messages.first { it.messageText.toString() == text && it.isOut }
            assertNull(sent.messageOwner.fwd_from)
            activity.actionBarLayout.removeAllFragments()
        } finally {
            ConnectionsManager.setRequestHandler(MessengerServer.getInstance())
        }
    }

    /** "Lock photo viewer orientation": the screen keeps its orientation while the viewer is open, and is free again once it closes. */
    @Test
    fun photoViewerLocksTheOrientation() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        tapRow(activity, "Lock photo viewer orientation")
        val chat = openChat(activity, -3001L, "Harbour webcam at sunrise")
        val before = activity.requestedOrientation
        find(chat.fragmentView!!, "Harbour webcam at sunrise")!!.performClick()
        assertTrue(PhotoViewer.getInstance().isVisible)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
        PhotoViewer.getInstance().closePhoto(false)
        assertEquals(before, activity.requestedOrientation)
        activity.actionBarLayout.removeAllFragments()
    }

    /** "Send high-quality photos" sets the photo size the viewer and the sender take, and it stays after a restart. */
    @Test
    fun highQualityPhotosOutliveARestart() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(1280, AndroidUtilities.getPhotoSize())
        tapRow(activity, "Send high-quality photos")
        assertEquals(2560, AndroidUtilities.getPhotoSize())
        AndroidUtilities.photoSize = null
        assertEquals(2560, AndroidUtilities.getPhotoSize())
        activity.actionBarLayout.removeAllFragments()
    }

    /** "Close watch-video mode" takes Watch videos off a chat's menu; "Hide the Discover tab" puts Videos and the timeline on the Useful Tools page. */
    @Test
    fun watchVideoAndDiscoverSwitchesMoveTheirRows() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val watchRow = {
            val chat = ChatActivity.of(1002L)
            activity.presentFragment(chat)
            ShadowLooper.idleMainLooper()
            find(chat.actionBar.createMenu().getItem(0).popupLayout, "Watch videos")
        }
        assertNotNull(watchRow())
        tapRow(activity, "Close watch-video mode")
        assertNull(watchRow())

        val tools = com.lanmerex.setting.UsefulToolsFragment()
        activity.presentFragment(tools)
        ShadowLooper.idleMainLooper()
        var videos = find(tools.fragmentView!!, "Videos")!!
        while (!videos.hasOnClickListeners()) videos = videos.parent as View
        assertEquals(View.INVISIBLE, videos.visibility)
        tapRow(activity, "Hide the Discover tab")
        assertEquals(View.VISIBLE, videos.visibility)
        activity.actionBarLayout.removeAllFragments()
    }

    /** The Useful Tools page's back arrow shows on its white title row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun usefulToolsBackArrowShows() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val tools = com.lanmerex.setting.UsefulToolsFragment()
        activity.presentFragment(tools)
        ShadowLooper.idleMainLooper()
        val root = tools.fragmentView!!
        val back = root.findViewById<View>(org.telegram.messenger.R.id.ll_back)!!
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val at = IntArray(2).also { back.getLocationInWindow(it) }
        val from = IntArray(2).also { root.getLocationInWindow(it) }
        assertNotEquals(Color.WHITE, shot.getPixel(at[0] - from[0] + back.width / 2, at[1] - from[1] + back.height / 2))
        activity.actionBarLayout.removeAllFragments()
    }

    /** "Archive in folders": a folder takes its archived chats as well. */
    @Test
    fun archivedChatShowsInItsFolder() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        try {
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val controller = MessagesController.getInstance(0)
            val folder = MessagesController.DialogFilter()
            folder.id = 2
            folder.name = "Work"
            folder.alwaysShow.add(1003L)
            controller.saveDialogFilter(folder, false)
            assertTrue(waitFor { controller.filtersEnabled })
            val dialogs = DialogsActivity(android.os.Bundle())
            activity.presentFragment(dialogs)
            assertTrue(waitFor { find(dialogs.fragmentView!!, "Work") != null })
            val page = views(dialogs.fragmentView!!).filterIsInstance<DialogsActivity.ViewPage>().first()
            assertTrue(waitFor { page.dialogs.any { it.id == 1003L } })
            dialogs.toggleSelected(1003L)
            (find(dialogs.actionBar, "Archive")!!.parent as View).performClick()
            assertTrue(waitFor { page.dialogs.none { it.id == 1003L } })
            val tabs = views(dialogs.fragmentView!!).filterIsInstance<org.telegram.ui.Components.FilterTabsView>().first()
            org.telegram.ui.Components.FilterTabsView.onTabItemClick(tabs, null, 1, 0f, 0f)
            assertTrue(page.dialogs.none { it.id == 1003L })

            tapRow(activity, "Archive in folders")
            assertTrue(page.dialogs.any { it.id == 1003L })
            activity.actionBarLayout.removeAllFragments()
        } finally {
            ConnectionsManager.setRequestHandler(MessengerServer.getInstance())
        }
    }
}
