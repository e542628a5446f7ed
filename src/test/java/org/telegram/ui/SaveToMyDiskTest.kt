package org.telegram.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import retrofit2.http.Body
import retrofit2.http.POST
import java.time.Duration

/**
 * A public channel's file offers Save to My Disk in its message menu and lands in the disk's folder
 * of its kind (MyDiskManager over /disk/add_files); a private chat's message offers no such item.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SaveToMyDiskTest {

    interface Browse {
        @POST("/disk/get_folder_info") suspend fun folderInfo(@Body body: JSONObject): JSONObject?
    }

    @Test
    fun channelVideoIsSavedToItsFolder() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        activity.presentFragment(ChatActivity.of(1002L))
        var root = activity.window.decorView
        assertTrue(waitFor { find(root, "Hi Alex! Are you coming on Saturday?") != null })
        find(root, "Hi Alex! Are you coming on Saturday?")!!.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(find(ShadowDialog.getLatestDialog().window!!.decorView, "Save to My Disk"))
        ShadowDialog.getLatestDialog().dismiss()

        activity.presentFragment(ChatActivity.of(-3001L))
        root = activity.window.decorView
        assertTrue(waitFor { find(root, "Harbour webcam at sunrise") != null })
        find(root, "Harbour webcam at sunrise")!!.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        find(ShadowDialog.getLatestDialog().window!!.decorView, "Save to My Disk")!!.performClick()

        val browse = object : BaseRepository() {}.getService(Browse::class.java)
        assertTrue(waitFor {
            val page = runBlocking(Dispatchers.IO) {
                browse.folderInfo(JSONObject().put("fileId", "").put("currentFolderId", 1).put("pageSize", 50))
            }
            val files = page?.optJSONArray("files")
            files != null && (0 until files.length()).any { files.getJSONObject(it).optString("title") == "Harbour sunrise.mp4" }
        })
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && text.contentEquals(view.text)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }
}
