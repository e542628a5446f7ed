package app.disk.folders

import android.os.Looper
import app.httpclient.ApiClient
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.mydisk.AddFileRequest
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.MyDiskApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The My Disk folder listing: files saved to the disk come back from /disk/get_folder_info through
 * FolderPager2, newest first, with the folder's id taken from the folder info of the first page.
 */
@RunWith(RobolectricTestRunner::class)
class FolderListingJobTest {

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun file(name: String) =
        FileInfo("", 1, 100L, 0L, name, null, "", name, "", "Ann", null, 1, null)

    @Test
    fun savedFilesAreListedNewestFirst() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        val stamp = System.nanoTime()
        val older = "older-$stamp.mp4"
        val newer = "newer-$stamp.mp4"
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(file(older)))).execute().body()!!.success)
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(file(newer)))).execute().body()!!.success)

        // 1 is the disk's folder of videos.
        val pager = FolderPager2(1)
        var failed = false
        pager.listener = object : com.lanmerex.mydisk.pager.component.PagerLoader.PagerListener {
            override fun onLoading() {}
            override fun onError(e: Throwable?) { if (e != null) failed = true }
        }
        pager.loadNextPage()
        waitFor { !pager.isLoading() && pager.fileList.isNotEmpty() }

        assertFalse(failed)
        assertEquals("type-1", pager.currentFid)
        val names = pager.fileList.map { it.filename }
        assertTrue(names.indexOf(newer) in 0 until names.indexOf(older))
    }

    @Test
    fun aFailedLoadLeavesTheNextLoadWorking() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(MyDiskApi::class.java) as MyDiskApi
        assertTrue(api.addFileToMyDisk(AddFileRequest("", listOf(file("clip-${System.nanoTime()}.mp4")))).execute().body()!!.success)

        // A folder the disk does not hold: the server answers with an error.
        val pager = FolderPager2(1, "no-such-folder", true)
        var errors = 0
        pager.listener = object : com.lanmerex.mydisk.pager.component.PagerLoader.PagerListener {
            override fun onLoading() {}
            override fun onError(e: Throwable?) { if (e != null) errors++ }
        }
        pager.loadNextPage()
        waitFor { errors == 1 }

        pager.currentFid = null
        pager.loadNextPage()
        waitFor { !pager.isLoading() && pager.fileList.isNotEmpty() }
    }
}
