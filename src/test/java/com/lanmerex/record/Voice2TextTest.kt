package com.lanmerex.record

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.record.net.Voice2TextApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Voice to text on the backend stand-in: an uploaded recording is recognized, one never uploaded is refused. */
@RunWith(RobolectricTestRunner::class)
class Voice2TextTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
    }

    @Test
    fun uploadedRecordingIsRecognizedAndMissingOneRefused() {
        val host = NexusHttpEngine.mDefaultHost
        val put = Request.Builder().url("$host/upload/put/voice/note-1.ogg")
            .put(byteArrayOf(1, 2, 3).toRequestBody("audio/ogg".toMediaType())).build()
        NexusHttpEngine.getOkhttpClient().newCall(put).execute().use { assertTrue(it.isSuccessful) }

        val api = NexusHttpEngine.createSyncAPI(Voice2TextApi::class.java)
        val text = api.voice2Text(Voice2TextRequest("$host/files/voice/note-1.ogg", 4)).execute().body()!!.content
        assertEquals("Voice message note-1.ogg (4 s)", text)

        try {
            api.voice2Text(Voice2TextRequest("$host/files/voice/never.ogg")).execute()
            fail("a recording that was never uploaded must be refused")
        } catch (e: ClientErrorException) {
            assertTrue(e.message!!.contains("no such recording"))
        }
    }
}
