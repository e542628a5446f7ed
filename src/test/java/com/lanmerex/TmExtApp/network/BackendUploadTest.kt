package com.lanmerex.TmExtApp.network

import backend.server.BackendServer
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExtApp.api.repository.errCode
import com.lanmerex.TmExtApp.api.upload.UploadRepository
import com.lanmerex.TmExtApp.api.upload.UploadService
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The in-house SDK against the backend stand-in: the engine reaches the host the setting names,
 * unwraps the {ret,data,msg} envelope, and hands the backend's error to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class BackendUploadTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
    }

    @Test
    fun uploadedImageIsExchangedForItsUrl() = runBlocking {
        val api = NexusHttpEngine.createSyncAPI(UploadService::class.java)
        val config = api.getOssConfig(JSONObject().put("version", 1)).execute().body()!!
        assertEquals("app-image", config.imageBucket)

        // Store the file where the storage config says images go, then ask for its URL.
        val key = "${config.imageDir}/photo-1.jpg"
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        val put = Request.Builder().url("${NexusHttpEngine.mDefaultHost}/upload/put/$key")
            .put(bytes.toRequestBody("image/jpeg".toMediaType())).build()
        NexusHttpEngine.getOkhttpClient().newCall(put).execute().use { assertTrue(it.isSuccessful) }

        val exchanged = UploadRepository().uploadJson(
            JSONObject().put("endpoint", config.imageEp).put("bucket", config.imageBucket).put("object_key", key)
        )
        val url = exchanged.getString("url")
        NexusHttpEngine.getOkhttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(bytes, it.body!!.bytes())
        }
    }

    @Test
    fun backendErrorReachesTheCaller() = runBlocking {
        val repository = object : BaseRepository() {}
        val api = repository.getService(UploadService::class.java)
        try {
            repository.apiCall { api.getCustomAuth(JSONObject().put("typ", "img")).execute() }
            fail("an unknown object must fail")
        } catch (e: ClientErrorException) {
            assertEquals(-6001, e.errCode())
            assertTrue(e.message!!.contains("objectKey is required"))
        }
    }
}
