package app.httpclient

import app.repository.BaseRepository
import backend.server.BackendServer
import com.lanmerex.TmExtApp.api.upload.UploadService
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiClient's services reach the backend the host setting names; its errors reach the caller. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
    }

    @Test
    fun serviceReachesTheBackendAndErrorsReachTheCaller() = runBlocking {
        val repository = object : BaseRepository() {}
        val api = repository.getCachedService(UploadService::class.java)
        assertEquals("app-image", api.getOssConfig(JSONObject().put("version", 1)).execute().body()!!.imageBucket)
        try {
            repository.apiCall { api.getCustomAuth(JSONObject().put("typ", "img")).execute() }
            fail("an unknown object must fail")
        } catch (e: ClientErrorException) {
            assertEquals(-6001, e.errorCode)
        }
    }

    @Test
    fun onlyTheApiHostCountsAsSameHost() {
        assertTrue(NetworkHelper.isSameApiHost(ApiClient.getDefaultBaseUrl() + "/upload/gen"))
        assertFalse(NetworkHelper.isSameApiHost("https://example.org/upload/gen"))
    }
}
