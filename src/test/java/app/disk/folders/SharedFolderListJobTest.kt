package app.disk.folders

import android.os.Looper
import app.httpclient.ApiClient
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.mydisk.AddShareFolderRequest
import com.lanmerex.mydisk.MyDiskApi
import com.lanmerex.mydisk.ShareFolderRequest
import com.lanmerex.mydisk.pager.component.PagerLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The shared folders on My Disk: a folder shared and added shows up in FolderPager's list, and
 * removing the selected folders takes it off the server and the list.
 */
@RunWith(RobolectricTestRunner::class)
class SharedFolderListJobTest {

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun sharedFolderIsListedAndRemoved() {
        BackendServer.start()
        SignedInAccount.logIn()
        // The folder of images exists once it has been asked for.
        val listing = FolderPager2(2)
        listing.loadNextPage()
        waitFor { listing.currentFid != null }
        val fid = listing.currentFid!!
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        api.shareFolder(ShareFolderRequest(fid)).execute()
        assertTrue(api.addShareFolder(AddShareFolderRequest(fid)).execute().body()!!.success)

        val pager = FolderPager()
        pager.loadNextPage()
        waitFor { !pager.isLoading() && pager.folders.any { it.fid == fid } }

        val folder = pager.folders.first { it.fid == fid }
        assertTrue(pager.toggleFolder(folder))
        var finished = false
        var error: Throwable? = RuntimeException("not finished")
        pager.loadMore(object : PagerLoader.PagerListener {
            override fun onLoading() {}
            override fun onError(e: Throwable?) { error = e; finished = true }
        })
        waitFor { finished }
        assertNull(error)
        assertTrue(pager.folders.none { it.fid == fid })
        assertEquals(0, pager.getSelectedCount())
    }

    @Test
    fun folderSelectedWhileRemovingStaysListedAndSelected() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        val fids = listOf(2, 1).map { type ->
            val listing = FolderPager2(type)
            listing.loadNextPage()
            waitFor { listing.currentFid != null }
            val fid = listing.currentFid!!
            api.shareFolder(ShareFolderRequest(fid)).execute()
            assertTrue(api.addShareFolder(AddShareFolderRequest(fid)).execute().body()!!.success)
            fid
        }

        val pager = FolderPager()
        pager.loadNextPage()
        waitFor { !pager.isLoading() && fids.all { fid -> pager.folders.any { it.fid == fid } } }
        val removed = pager.folders.first { it.fid == fids[0] }
        val kept = pager.folders.first { it.fid == fids[1] }
        assertTrue(pager.toggleFolder(removed))
        var finished = false
        val listener = object : PagerLoader.PagerListener {
            override fun onLoading() {}
            override fun onError(e: Throwable?) { finished = true }
        }
        pager.loadMore(listener)
        // Selected while the removal of the first folder is still running.
        assertTrue(pager.toggleFolder(kept))
        waitFor { finished }
        assertFalse(pager.folders.any { it.fid == fids[0] })
        assertTrue(pager.folders.any { it.fid == fids[1] })
        assertTrue(pager.isSelected(kept))

        finished = false
        pager.loadMore(listener)
        waitFor { finished }
        assertEquals(0, pager.getSelectedCount())
    }
}
