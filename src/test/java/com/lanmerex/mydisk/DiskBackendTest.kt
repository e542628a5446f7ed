package com.lanmerex.mydisk

import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExtApp.api.repository.errCode
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * My Disk and music playlists on the backend stand-in, through the app's SDK: saved files land in
 * the folder of their kind and come back newest first, a shared folder can be added and removed,
 * playlist tracks are added and removed with a new version each time, and unknown folders fail.
 */
@RunWith(RobolectricTestRunner::class)
class DiskBackendTest {

    interface Api {
        @POST("/disk/add_files") suspend fun addFiles(@Body body: JSONObject): JSONObject?
        @POST("/disk/remove_files") suspend fun removeFiles(@Body body: JSONObject): JSONObject?
        @POST("/disk/share") suspend fun share(@Body body: JSONObject): JSONObject?
        @POST("/disk/add_shared_folder") suspend fun addShared(@Body body: JSONObject): JSONObject?
        @POST("/disk/get_shared_folders") suspend fun sharedFolders(@Body body: JSONObject): JSONObject?
        @POST("/disk/get_folder_info") suspend fun folderInfo(@Body body: JSONObject): JSONObject?
        @POST("/music/create_playlist") suspend fun createPlaylist(@Body body: JSONObject): JSONObject?
        @POST("/music/add_musics") suspend fun addMusics(@Body body: JSONObject): JSONObject?
        @POST("/music/remove_musics") suspend fun removeMusics(@Body body: JSONObject): JSONObject?
        @POST("/music/get_musics") suspend fun getMusics(@Body body: JSONObject): JSONObject?
    }

    private val repository = object : BaseRepository() {}
    private lateinit var api: Api

    @Before
    fun startBackend() {
        SignedInAccount.logIn()
        api = repository.getService(Api::class.java)
    }

    private fun file(fid: String, msgType: Int) =
        JSONObject().put("fid", fid).put("msgId", 1).put("title", fid).put("msgType", msgType)

    @Test
    fun savedFilesAreListedNewestFirstAndCanBeShared() = runBlocking {
        api.addFiles(JSONObject().put("folderId", "").put("files", JSONArray().put(file("a1", 3)).put(file("a2", 3))))
        val page = api.folderInfo(JSONObject().put("fileId", "").put("currentFolderId", 3).put("fetchFolderInfo", true).put("pagerOffset", "").put("pageSize", 1))!!
        assertEquals("a2", page.getJSONArray("files").getJSONObject(0).getString("fid"))
        assertTrue(page.getBoolean("hasMore"))
        assertEquals(2, page.getJSONObject("folderInfo").getInt("fileCount"))

        assertTrue(api.removeFiles(JSONObject().put("folderId", "type-3").put("fileIds", JSONArray().put("a2")))!!.getBoolean("success"))
        val after = api.folderInfo(JSONObject().put("fileId", "type-3").put("pageSize", 10))!!
        assertEquals(1, after.getJSONArray("files").length())

        val link = api.share(JSONObject().put("folderId", "type-3"))!!
        assertTrue(link.getString("shareUrl").endsWith("folderId=type-3"))
        api.addShared(JSONObject().put("folderId", "type-3"))
        val shared = api.sharedFolders(JSONObject().put("fromId", "").put("pageSize", 30))!!
        assertEquals("type-3", shared.getJSONArray("sharedFolders").getJSONObject(0).getString("fid"))
    }

    @Test
    fun playlistTracksChangeItsVersion() = runBlocking {
        val playlist = api.createPlaylist(JSONObject().put("name", "Road"))!!
        val id = playlist.getString("fid")
        api.addMusics(JSONObject().put("folderId", id).put("files", JSONArray().put(file("t1", 4)).put(file("t2", 4))))
        val first = api.getMusics(JSONObject().put("folderId", id).put("limit", 100))!!
        assertEquals(2, first.getJSONArray("files").length())
        api.removeMusics(JSONObject().put("folderId", id).put("fileIds", JSONArray().put("t1")))
        val second = api.getMusics(JSONObject().put("folderId", id).put("limit", 100))!!
        assertEquals("t2", second.getJSONArray("files").getJSONObject(0).getString("fid"))
        assertFalse(first.getString("ver") == second.getString("ver"))
    }

    @Test
    fun unknownFolderOrPlaylistFails() = runBlocking {
        try {
            repository.apiCall { api.addFiles(JSONObject().put("folderId", "nope").put("files", JSONArray().put(file("x", 3)))) }
            fail("saving into an unknown folder must fail")
        } catch (e: ClientErrorException) {
            assertEquals(-7002, e.errCode())
        }
        try {
            repository.apiCall { api.addMusics(JSONObject().put("folderId", "nope").put("files", JSONArray().put(file("x", 4)))) }
            fail("adding to an unknown playlist must fail")
        } catch (e: ClientErrorException) {
            assertEquals(-8002, e.errCode())
        }
    }
}
