package app.net.await

import backend.server.BackendServer
import com.lanmerex.TmExtApp.api.upload.OSSToken
import com.lanmerex.TmExtApp.api.upload.UploadService
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * awaitCall against the backend stand-in: a good reply is a Success with the envelope's data, and
 * the backend's error envelope is a Failure that carries the backend's code.
 */
@RunWith(RobolectricTestRunner::class)
class CallAwaitTest {

    @Test
    fun replyAndBackendErrorAreTold() = runBlocking {
        BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
        val api = NexusHttpEngine.createSyncAPI(UploadService::class.java)

        val signed = api.getOssToken(JSONObject().put("cont", "PUT\n/img/a.jpg").put("typ", "img"))!!.awaitCall()
        assertTrue((signed.successBody() as OSSToken).appsig.isNotEmpty())

        val refused = api.getOssToken(JSONObject().put("typ", "img"))!!.awaitCall()
        val error = (refused as ApiResult.Failure).error as ClientErrorException
        assertEquals(-6001, error.code)
    }
}
