package com.lanmerex.mydisk

import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import backend.server.BackendServer
import com.google.gson.Gson
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.tgnet.TLRPC
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Saving a chat message's file to My Disk through MyDiskApi: the file lands in the disk's folder of
 * its kind, and the message stored with it (Base64 of its bytes) comes back as the same message.
 */
@RunWith(RobolectricTestRunner::class)
class MyDiskSaveTest {

    interface Browse {
        @POST("/disk/get_folder_info") suspend fun folderInfo(@Body body: JSONObject): JSONObject?
    }

    @Test
    fun savedMessageFileComesBackFromItsFolder() = runBlocking(Dispatchers.IO) {
        BackendServer.start()
        SignedInAccount.logIn()
        val repository = object : BaseRepository() {}
        val message = TLRPC.TL_message().apply {
            id = 77
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1003 }
            dialog_id = 1003
            date = 1765801000
            message = "minutes"
            media = TLRPC.TL_messageMediaDocument().apply {
                document = TLRPC.TL_document().apply { id = 5501; dc_id = 2; mime_type = "application/pdf"; file_name = "minutes.pdf" }
            }
        }
        val data = Base64Utils.encode(MessageByteConverter.fromFileOwner(message))
        val file = FileInfo("disk-77", 77, 1003, 0, "minutes.pdf", null, "", "minutes.pdf", "", null, data, 3, 1765801000, 0, 0)

        val saved = repository.getService(MyDiskApi::class.java).addFileToMyDisk(AddFileRequest("", listOf(file))).execute()
        assertTrue(saved.body()!!.success)

        val page = repository.getService(Browse::class.java)
            .folderInfo(JSONObject().put("fileId", "").put("currentFolderId", 3).put("pageSize", 50))!!
        val files = page.getJSONArray("files")
        val stored = (0 until files.length()).map { Gson().fromJson(files.getJSONObject(it).toString(), FileInfo::class.java) }
            .first { it.fid == "disk-77" }
        stored.buildMessageObject()
        assertEquals(77, stored.messageObject!!.id)
        assertEquals("minutes.pdf", stored.messageObject!!.documentName)
    }
}
