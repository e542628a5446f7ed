package com.lanmerex.mydisk.pager

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.httpclient.ApiClient
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.mydisk.AddFileRequest
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.MyDiskApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.Bulletin
import org.telegram.ui.LaunchActivity

/**
 * My Disk's folder screen (FolderActivity, as the tools page and the drawer open it): its "All" tab
 * lists the files saved to the disk, of every kind, newest first, in DiskFolderFragment's rows; on
 * the user's own disk it is titled My Disk and its "Shared folders" item opens DiskActivity; a long
 * pressed file is deleted from the action mode, and "Share" copies the disk's link.
 */
@RunWith(RobolectricTestRunner::class)
class FolderActivityTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun layOut(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2000)
    }

    private fun find(view: View, id: Int): RecyclerView? {
        if (view is RecyclerView && view.id == id) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), id)?.let { return it }
        }
        return null
    }

    private fun names(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.disk_file_name)!!.text.toString()
        }
    }

    /** Signs in and saves [file] to the disk through the backend. */
    private fun saveVideo(file: FileInfo) {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(file))).execute().body()!!.success)
    }

    /** FolderActivity (its "All" tab) over a new LaunchActivity, once its list shows [name]. */
    private fun openDiskShowing(name: String): Pair<LaunchActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = FolderActivity(null)
        activity.presentFragment(screen)
        var list: RecyclerView? = null
        await {
            val root = screen.fragmentView ?: return@await false
            layOut(root)
            list = find(root, R.id.disk_recycler)
            list != null && name in names(list!!)
        }
        return activity to list!!
    }

    @Test
    fun allTabListsSavedFilesNewestFirst() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        val stamp = System.nanoTime()
        val video = "trip-$stamp.mp4"
        val photo = "beach-$stamp.jpg"
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(
            FileInfo("", 1, 100L, 0L, video, null, "", video, "", "Ann", null, 1, null)))).execute().body()!!.success)
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(
            FileInfo("", 2, 100L, 0L, photo, null, "", photo, "", "Ann", null, 2, null)))).execute().body()!!.success)

        val list = openDiskShowing(photo).second
        assertEquals(listOf(photo, video), names(list).take(2))
    }

    /** A file with no link opens its chat only after RequestQueue has loaded that dialog (dialogSync). */
    @Test
    fun fileWithoutALinkOpensItsChatOnceTheDialogIsSynced() {
        val video = "harbour-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 3, -3001L, 0L, video, null, "", video, "", "Daily news", null, 1, null))

        val (activity, list) = openDiskShowing(video)
        list.getChildAt(names(list).indexOf(video)).performClick()
        await { activity.actionBarLayout.lastFragment is ChatActivity }
        assertEquals(-3001L, (activity.actionBarLayout.lastFragment as ChatActivity).dialogId)
        activity.actionBarLayout.removeAllFragments()
    }

    /** A second "loading" notice for the pending chat leaves no spinner behind once the chat opens. */
    @Test
    fun repeatedLoadingNoticeLeavesNoSpinnerOnScreen() {
        val video = "port-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 3, -3001L, 0L, video, null, "", video, "", "Daily news", null, 1, null))

        val (activity, list) = openDiskShowing(video)
        list.getChildAt(names(list).indexOf(video)).performClick()
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .postNotificationName(NotificationCenter.dialogSync, 1, listOf(-3001L))
        await { activity.actionBarLayout.lastFragment is ChatActivity }
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && it.isShowing })
        activity.actionBarLayout.removeAllFragments()
    }

    /** A file with no link whose chat is known opens that chat and shows no error. */
    @Test
    fun fileWithoutALinkOpensAKnownChatWithoutAnError() {
        val video = "bea-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 4, 1002L, 0L, video, null, "", video, "", "Bea", null, 1, null))

        val (activity, list) = openDiskShowing(video)
        Bulletin.getVisibleBulletin()?.hide(false, 0)
        list.getChildAt(names(list).indexOf(video)).performClick()
        await { activity.actionBarLayout.lastFragment is ChatActivity }
        assertNull(Bulletin.getVisibleBulletin())
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun ownDiskIsTitledMyDiskAndItsSharedFoldersItemOpensDiskActivity() {
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = FolderActivity(null)
        activity.presentFragment(screen)
        await { screen.actionBar?.title == activity.getString(R.string.disk_my) }
        // the title shows whole beside both items on the start's 320 dp wide screen
        await { !screen.actionBar.isLayoutRequested && screen.actionBar.titleTextView.width > 0 }
        assertEquals(0, screen.actionBar.titleTextView.layout.getEllipsisCount(0))
        val item = screen.actionBar.createMenu().getItem(1)
        assertEquals(View.VISIBLE, item.visibility)
        item.performClick()
        await { activity.actionBarLayout.lastFragment is DiskActivity }
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun deletedFileIsGoneFromTheDiskOnReopen() {
        val video = "gone-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 1, 100L, 0L, video, null, "", video, "", "Ann", null, 1, null))
        val (activity, list) = openDiskShowing(video)
        val screen = activity.actionBarLayout.lastFragment as FolderActivity
        list.getChildAt(names(list).indexOf(video)).performLongClick()
        await { screen.actionBar.isActionModeShowed }
        screen.actionBar.createActionMode(false, null).getItem(3).performClick()
        await { video !in names(list) }
        activity.actionBarLayout.removeAllFragments()
        val other = "other-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 2, 100L, 0L, other, null, "", other, "", "Ann", null, 1, null))
        val again = openDiskShowing(other).second
        assertTrue(video !in names(again))
    }

    @Test
    fun selectedFileIsDeletedAndTheDiskLinkIsCopied() {
        val video = "old-${System.nanoTime()}.mp4"
        saveVideo(FileInfo("", 1, 100L, 0L, video, null, "", video, "", "Ann", null, 1, null))

        val (activity, list) = openDiskShowing(video)
        val screen = activity.actionBarLayout.lastFragment as FolderActivity
        list.getChildAt(names(list).indexOf(video)).performLongClick()
        await { screen.actionBar.isActionModeShowed }
        screen.actionBar.createActionMode(false, null).getItem(3).performClick()
        await { video !in names(list) }

        screen.actionBar.createMenu().getItem(2).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        await { sheet.findViewById<View>(R.id.copy_link) != null }
        sheet.findViewById<View>(R.id.copy_link)!!.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        await { clipboard.primaryClip != null }
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.toString().endsWith("/disk/folder?folderId=disk"))
        activity.actionBarLayout.removeAllFragments()
    }
}
